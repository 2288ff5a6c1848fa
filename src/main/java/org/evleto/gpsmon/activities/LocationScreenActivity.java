package org.evleto.gpsmon.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Globals;

/**
 * Activity representing the location tab
 */
public class LocationScreenActivity extends TabbedActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	// UI elements
	Button _viewTrackingLogButton;
	Button _shareTrackingLogButton;
	ImageView _mapViewButton;
	ImageView _cameraButton;
	Button _switchUnitsButton;

	SeekBar _trackingUpdateTimeSeekBar;
	CheckBox _enableLoggingCheckBox;
	CheckBox _enableTrackingCheckBox;
	TextView _metricTextView;
	TextView _imperialTextView;
	TextView _updateTimeTextView;
	TextView _trackingStatusTextView;

	// Shared preferences variables
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private boolean isRotated;
	private final int TAKE_PHOTO_CODE = 7;
	private final String CAPTURE_TITLE = "gpsmon_latest_photo";

	Context context;
	int value = 0;

	HashMap<Integer, Integer> valuesMap;
	HashMap<Integer, String> stringMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);
		isRotated = false;
		
		initializeUIElements();
		addListenersToUIElements();

		context = this;

		settings = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);

		_trackingStatusUpdateHandler.removeCallbacks(uiUpdateTask);
		_trackingStatusUpdateHandler.postDelayed(uiUpdateTask, 1000);
		// Getting a reference to the shared preferences editor

		editor = settings.edit();

		// Show the introduction dialog only once
		if (!settings.getBoolean("INFO_LOCATION_DISPLAYED", false)) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(Globals.LOCATION_WELCOME_MESSAGE);
			alertbox.setTitle("Introduction");
			alertbox.setIcon(R.drawable.info);
			alertbox.setNeutralButton("Understood", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			alertbox.show();
			editor.putBoolean("INFO_LOCATION_DISPLAYED", true);
			editor.commit();
		}

		Globals._trackingStatusText = settings.getString("TRACKING_STATUS_LABEL",
				"No tracking info sent yet!");

		
		// check if device has rotated 
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
		    .getDefaultDisplay();
		int rotation = display.getRotation();
		if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
			isRotated = true;
		}
		
		// if the device is portrait mode, then hide the tab widget toolbar
		if (Globals._deviceOrientation == Configuration.ORIENTATION_PORTRAIT){
			Globals.tabHost.getTabWidget().setVisibility(View.GONE);
		}
		
		
		valuesMap = new HashMap<Integer, Integer>();
		stringMap = new HashMap<Integer, String>();

		valuesMap.put(1, 1);
		valuesMap.put(2, 5);
		valuesMap.put(3, 10);
		valuesMap.put(4, 30);
		valuesMap.put(5, 60);
		valuesMap.put(6, 120);
		valuesMap.put(7, 480);

		stringMap.put(1, "1 min");
		stringMap.put(5, "5 min");
		stringMap.put(10, "10 min");
		stringMap.put(30, "30 min");
		stringMap.put(60, "1 hour");
		stringMap.put(120, "2 hours");
		stringMap.put(480, "8 hours");
	}

	public void onPause() {
		super.onPause();
		_trackingStatusUpdateHandler.removeCallbacks(uiUpdateTask);

	}

	public void onDestroy() {
		super.onDestroy();
		_trackingStatusUpdateHandler.removeCallbacks(uiUpdateTask);
	}

	public void onResume() {
		super.onResume();
		// Setting the enabled logging checkbox
		_enableLoggingCheckBox
				.setChecked(settings.getBoolean(AppSettings.LOGGING_ENABLED, false));

		// Setting the enabled tracking checkbox
		_enableTrackingCheckBox.setChecked(settings
				.getBoolean(AppSettings.TRACKING_ENABLED, false));

		// update units /w current units info
		if (Globals._units == 0) {
			_metricTextView.setTypeface(null, Typeface.BOLD);
			_imperialTextView.setTypeface(null, Typeface.NORMAL);
		} else {
			_metricTextView.setTypeface(null, Typeface.NORMAL);
			_imperialTextView.setTypeface(null, Typeface.BOLD);
		}

		HashMap<Integer, Integer> progressMap = new HashMap<Integer, Integer>();

		progressMap.put(1, 0);
		progressMap.put(5, 1);
		progressMap.put(10, 2);
		progressMap.put(30, 3);
		progressMap.put(60, 4);
		progressMap.put(120, 5);
		progressMap.put(480, 6);

		value = Globals.TRACKING_LOG_UPDATE_INTERVAL / 1000 / 60;
		String updateInterval = stringMap.get(value);
		if (progressMap.get(value) < 7) {
			_trackingUpdateTimeSeekBar.setProgress(progressMap.get(value));
			_updateTimeTextView.setText(updateInterval);
		} else
			_trackingUpdateTimeSeekBar.setProgress(6);

		_trackingStatusUpdateHandler.removeCallbacks(uiUpdateTask);
		_trackingStatusUpdateHandler.postDelayed(uiUpdateTask, 1000);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == _enableLoggingCheckBox.getId()) {
			SharedPreferences settings = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(AppSettings.LOGGING_ENABLED, _enableLoggingCheckBox.isChecked());
			editor.commit();

			if (!_enableLoggingCheckBox.isChecked() && !_enableTrackingCheckBox.isChecked())
				Globals._trackingLogHandler.removeCallbacks(Globals.trackingLogTask);
			else {
				Globals._trackingLogHandler.removeCallbacks(Globals.trackingLogTask);
				Globals._trackingLogHandler.postDelayed(Globals.trackingLogTask, Globals.TRACKING_LOG_UPDATE_INTERVAL);
			}
		}

		if (v.getId() == _enableTrackingCheckBox.getId()) {
			SharedPreferences settings = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(AppSettings.TRACKING_ENABLED, _enableTrackingCheckBox.isChecked());
			editor.commit();

			if (!_enableLoggingCheckBox.isChecked() && !_enableTrackingCheckBox.isChecked())
				Globals._trackingLogHandler.removeCallbacks(Globals.trackingLogTask);
			else {
				Globals._trackingLogHandler.removeCallbacks(Globals.trackingLogTask);
				Globals._trackingLogHandler.postDelayed(Globals.trackingLogTask, Globals.TRACKING_LOG_UPDATE_INTERVAL);
			}
		}

		if (v.getId() == _viewTrackingLogButton.getId()) {
			Intent trackingLogIntent = new Intent(this, TrackingLogScreenActivity.class);
			startActivity(trackingLogIntent);
		}

		if (v.getId() == _mapViewButton.getId()) {
			if (Globals.isNetworkAvailable(context)) {
				Uri uri = Uri.parse("geo:0,0?q=" + Globals._latitude + "," + Globals._longitude);
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
			} else {
				Toast.makeText(this, "No internet connection available", Toast.LENGTH_SHORT).show();
			}
		}
		if (v.getId() == _cameraButton.getId()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			startActivityForResult(intent, TAKE_PHOTO_CODE);
		}
		if (v.getId() == _switchUnitsButton.getId()) {

			if (Globals._units == 0) {
				_metricTextView.setTypeface(null, Typeface.NORMAL);
				_imperialTextView.setTypeface(null, Typeface.BOLD);
			} else {
				_metricTextView.setTypeface(null, Typeface.BOLD);
				_imperialTextView.setTypeface(null, Typeface.NORMAL);
			}

			Globals._units = (Globals._units + 1) % 2;
			Editor editor = settings.edit();
			editor.putInt("UNITS", Globals._units);
			editor.commit();
		}
		if (v.getId() == _shareTrackingLogButton.getId()) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "GPSMon Tracking Link");

			i.putExtra(Intent.EXTRA_TEXT, "http://www.share-site.example/track/"
					+ settings.getString(AppSettings.DEVICE_ID, "") + "\n\n"
					+ "\n____________________________________________\n"
					+ "Sent from GPSMon for Android www.share-site.example");
			try {
				createTrackingServerHttpRequest(settings); 
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_PHOTO_CODE:
			Toast.makeText(context, Globals._currentCameraPhotoPath.toString(), Toast.LENGTH_LONG)
					.show();
			break;

		}
	}

	private Uri getImageUri() {
		int photoID = settings.getInt("CAMERA_PHOTO_ID", 0);

		Editor editor = settings.edit();

		File file = new File(Environment.getExternalStorageDirectory() + "/gpsmon_photo_library");
		file.mkdir();

		File captureFile = new File(Environment.getExternalStorageDirectory()
				+ "/gpsmon_photo_library", CAPTURE_TITLE + photoID
				+ ".png");

		try {
			captureFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Globals._currentCameraPhotoPath = Uri.fromFile(captureFile);

		photoID++;
		editor.putInt("CAMERA_PHOTO_ID", photoID);
		editor.commit();

		return Globals._currentCameraPhotoPath;
	}

	@Override
	public void initializeUIElements() {
		_enableLoggingCheckBox = (CheckBox) findViewById(R.id.enable_logging_checkbox);
		_enableTrackingCheckBox = (CheckBox) findViewById(R.id.enable_tracking_checkbox);
		_viewTrackingLogButton = (Button) findViewById(R.id.view_log_reply);
		_shareTrackingLogButton = (Button) findViewById(R.id.share_tracking_button);
		_mapViewButton = (ImageView) findViewById(R.id.map_button);
		_cameraButton = (ImageView) findViewById(R.id.camera_button);
		_switchUnitsButton = (Button) findViewById(R.id.switch_units_button);
		_trackingUpdateTimeSeekBar = (SeekBar) findViewById(R.id.update_interval_seekbar);
		_metricTextView = (TextView) findViewById(R.id.metric_text_field);
		_imperialTextView = (TextView) findViewById(R.id.imperial_text_field);
		_updateTimeTextView = (TextView) findViewById(R.id.update_time_label);
		_trackingStatusTextView = (TextView) findViewById(R.id.tracking_status_label);
	}

	@Override
	public void addListenersToUIElements() {
		_viewTrackingLogButton.setOnClickListener(this);
		_shareTrackingLogButton.setOnClickListener(this);
		_enableLoggingCheckBox.setOnClickListener(this);
		_enableTrackingCheckBox.setOnClickListener(this);
		_mapViewButton.setOnClickListener(this);
		_cameraButton.setOnClickListener(this);
		_switchUnitsButton.setOnClickListener(this);
		_trackingUpdateTimeSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		value = (progress + 1);
		_updateTimeTextView.setText(stringMap.get(valuesMap.get(value)));

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Editor editor = settings.edit();

		Globals.TRACKING_LOG_UPDATE_INTERVAL = valuesMap.get(value)
				* 60 * 1000;

		editor.putInt("TRACKING_LOG_UPDATE_INTERVAL",
				Globals.TRACKING_LOG_UPDATE_INTERVAL);
		editor.commit();

		Globals._trackingLogHandler.removeCallbacks(Globals.trackingLogTask);
		Globals._trackingLogHandler.postDelayed(Globals.trackingLogTask,
				Globals.TRACKING_LOG_UPDATE_INTERVAL);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (Globals.tabHost.getTabWidget().getVisibility() == View.GONE)
				Globals.tabHost.getTabWidget().setVisibility(View.VISIBLE);
			else {
				Globals.tabHost.getTabWidget().setVisibility(View.GONE);
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return true;
	}

	/*
	 * GPSMon SPECIFIC ----------------------------------------------------------------------
	 */

	/*
	 * send the current tracking info to the tracking server; GPSMonService sends it this way too
	 */
	public static void createTrackingServerHttpRequest(SharedPreferences settings) {

		String requestURL = String
				.format("http://www.tracker-api.example/track/log.php?deviceid=%s&email=%s&date=%s&lat=%s&lon=%s&acc=%s&addr=%s&alt=%s&spd=%s&head=%s&bat=%s&battemp=%s&sig=%s&msg=%s&unit=%s",
						Uri.encode(settings.getString(AppSettings.DEVICE_ID, "")), Uri
								.encode(settings.getString(AppSettings.MAIL_ACCOUNT_NAME, "")),
						Uri.encode((int) (System.currentTimeMillis() / 1000) + ""),
						Uri.encode(Globals._latitude + ""), Uri.encode(Globals._longitude + ""),
						Uri.encode(Globals._accuracy + ""), Uri.encode(Globals._location)
								.replace(" ", "%20"), Uri.encode(Globals._altitude + ""),
						Uri.encode(Globals._speed + ""), Uri.encode(Globals._heading + ""),
						Uri.encode(Globals._batteryLevel + ""),
						Uri.encode(Globals._batteryTemp + ""), Uri.encode(Globals._signalLevel + ""),
						Uri.encode(settings.getString(AppSettings.CUSTOM_MESSAGE, "")).replace(" ",
								"%20"), Uri.encode(Globals._units + ""));

		new RequestTask(settings).execute(requestURL);

	}

	public static final String DATE_FORMAT_NOW = "yyyy.MM.dd HH:mm";

	public static String now() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}

	private Handler _trackingStatusUpdateHandler = new Handler();

	/*
	 * Make REST call
	 */
	static class RequestTask extends AsyncTask<String, String, String> {
		private final SharedPreferences settings;

		RequestTask(SharedPreferences settings) {
			this.settings = settings;
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					Globals._trackingStatusText = "Last tracking info sent on\n " + now();
				} else {
					// Closes the connection.
					Globals._trackingStatusText = "Error sending tracking info!";
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				Globals._trackingStatusText = "Error sending tracking info!";
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("TRACKING_STATUS_LABEL", Globals._trackingStatusText);
			editor.commit();

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	private Runnable uiUpdateTask = new Runnable() {
		public void run() {
			if (isRotated)
				_trackingStatusTextView.setText(Globals._trackingStatusText.replace("\n", ""));
			else
				_trackingStatusTextView.setText(Globals._trackingStatusText);

			_trackingStatusUpdateHandler.postDelayed(this, 1000);
		}
	};
}
