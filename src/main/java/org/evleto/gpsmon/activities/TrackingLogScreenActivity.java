/*
 * Shows the stored tracking log as a list, newest first, and lets the user clear it, export it to
 * CSV, or open a tapped entry on a map. fillAndPrepareData reads every entry from
 * TrackingLogDatabaseHandler, keeps the entry objects for export and flattens each into a
 * semicolon-joined string for display. onCreate and onResume both rebuild the adapter from those
 * strings. LogAdapter splits each string back into its ten fields by position, and onItemClick
 * uses the same positions, so the field order built in fillAndPrepareData must stay in step with
 * both readers.
 */
package org.evleto.gpsmon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.CSVExporter;
import org.evleto.gpsmon.modules.TrackingLogDatabaseHandler;
import org.evleto.gpsmon.modules.TrackingLogEntry;

public class TrackingLogScreenActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final int CONTEXTMENU_MAP_ITEM = 0;

	private final int REQUEST_SAVE = 1234;
	private final int REQUEST_LOAD = 1235;
	private LogAdapter _adaptor;

	/**
	 * Display strings, one per entry, in newest-first order; a row position in the ListView
	 * indexes straight into this list.
	 */
	ArrayList<String> _trackingLogArray;
	/**
	 * Entry objects in the order selectAll returns them, not reversed; this is what the CSV export
	 * writes.
	 */
	ArrayList<TrackingLogEntry> _trackingLogEntryList;
	ImageView _clearLogButton;
	ImageView _exportLogButton;
	Context _context;
	private ListView _trackingLogListView;

	private final String SEPARATOR = ";";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracking_log_view);

		initializeUIElements();
		addListenersToUIElements();
		setTextViewFonts();
				
		// Application context used by the dialog listener's database handler and toasts and by the
		// FileDialog intent.
		_context = getApplicationContext();
		_trackingLogListView = (ListView) findViewById(R.id.tracking_log_list);
		View empty = findViewById(R.id.empty);
		_trackingLogListView.setEmptyView(empty);

		_trackingLogArray = new ArrayList<String>();
		_trackingLogListView.setOnItemClickListener(this);

		// Must come after _trackingLogArray is created above, since fillAndPrepareData clears and
		// fills that list.
		fillAndPrepareData();
		_adaptor = new LogAdapter(this, R.layout.grid_item,
				new ArrayList<String>());
		_trackingLogListView.setAdapter(_adaptor);
		_trackingLogListView.setDivider(null);
		_trackingLogListView.setDividerHeight(0);	

		for (int i = 0; i < _trackingLogArray.size(); i++) {
			_adaptor.add(_trackingLogArray.get(i));
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume, so entries logged while the screen was hidden
		// appear; getView inflates tracking_log_item itself whatever layout id is given.
		fillAndPrepareData();
		_adaptor = new LogAdapter(this, R.layout.tracking_log_item,
				new ArrayList<String>());
		_trackingLogListView.setAdapter(_adaptor);
		_trackingLogListView.setDivider(null);
		_trackingLogListView.setDividerHeight(0);
			
		for (int i = 0; i < _trackingLogArray.size(); i++) {
			_adaptor.add(_trackingLogArray.get(i));
		}
		
	}
	
	public void initializeUIElements() {
		_clearLogButton = (ImageView) this.findViewById(R.id.clear_log_button);
		_exportLogButton = (ImageView) this
				.findViewById(R.id.export_log_button);
	}

	public void addListenersToUIElements() {
		_clearLogButton.setOnClickListener(this);
		_exportLogButton.setOnClickListener(this);
	}

	/**
	 * Opens a handler, reads all entries and releases the handler before returning. String field
	 * order: 0 accuracy, 1 altitude, 2 battery, 3 date, 4 heading, 5 latitude, 6 location, 7
	 * longitude, 8 signal, 9 speed.
	 */
	private void fillAndPrepareData() {
		TrackingLogDatabaseHandler trackingLogDatabase = new TrackingLogDatabaseHandler(
				this);
		_trackingLogArray.clear();

		_trackingLogEntryList = trackingLogDatabase.selectAll();
		for (TrackingLogEntry trackingLog : trackingLogDatabase.selectAll()) {
			_trackingLogArray.add(new StringBuilder()
					.append(trackingLog.get_accuracy()).append(SEPARATOR)
					.append(trackingLog.get_altitude()).append(SEPARATOR)
					.append(trackingLog.get_batteryLevel()).append(SEPARATOR)
					.append(trackingLog.get_date()).append(SEPARATOR)
					.append(trackingLog.get_heading()).append(SEPARATOR)
					.append(trackingLog.get_latitude()).append(SEPARATOR)
					.append(trackingLog.get_location()).append(SEPARATOR)
					.append(trackingLog.get_longitude()).append(SEPARATOR)
					.append(trackingLog.get_signalLevel()).append(SEPARATOR)
					.append(trackingLog.get_speed()).toString());
		}

		// Reverse so the newest entries come first
		for (int i = 0; i < _trackingLogArray.size() / 2; i++) {
			// Swaps index i with its mirror; with five entries it swaps 0 and 4, then 1 and 3, and
			// leaves 2 in place.
			String temp = _trackingLogArray.get(i);
			_trackingLogArray.set(i, _trackingLogArray.get(_trackingLogArray
					.size() - i - 1));
			_trackingLogArray.set(_trackingLogArray.size() - i - 1, temp);
		}
		trackingLogDatabase.releaseResources();
	}

	/**
	 * On Yes it detaches the list adapter, empties both in-memory lists and erases the database
	 * through a fresh handler.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				_trackingLogListView.setAdapter(null);
				TrackingLogDatabaseHandler log = new TrackingLogDatabaseHandler(
						_context);
				// A new empty list replaces the one the adapter was filled from, so taps and
				// exports work from empty data until fillAndPrepareData refills it on resume.
				_trackingLogArray = new ArrayList<String>();
				_trackingLogArray.clear();
				_trackingLogEntryList.clear();
				log.eraseDatabase();
				log.releaseResources();

				Toast.makeText(_context, "Tracking log cleared",
						Toast.LENGTH_LONG).show();
			case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		if (v.getId() == _clearLogButton.getId()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Clear log?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
		}

		if (v.getId() == _exportLogButton.getId()) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage("Would you like to export your log?");
			alertbox.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(_context, FileDialog.class);
					// FileDialog opens at this directory; the chosen path comes back in
					// onActivityResult as the RESULT_PATH extra.
					intent.putExtra("START_PATH", "/sdcard/gpsmon");
					startActivityForResult(intent, REQUEST_SAVE);
				}
			});

			alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			alertbox.show();

		}
	}

	@Override
	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_SAVE) {
				Toast.makeText(this, "Saving...", Toast.LENGTH_SHORT).show();
			} else if (requestCode == REQUEST_LOAD) {
				Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
			}

			String filePath = data.getStringExtra("RESULT_PATH");
			// The suffix is always appended, so a chosen path "log" writes "log.csv" and "log.csv"
			// writes "log.csv.csv".
			filePath = filePath + ".csv";

			try {
				// Writes entries in database order, not the reversed display order; an IOException
				// is reported by toast instead of propagating.
				CSVExporter.generateCsvFile(_trackingLogEntryList, filePath);
				Toast.makeText(this, "Tracking log exported successfully to " + filePath,
						Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(this, "Failed exporting tracking log to CSV!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void setFont(TextView textView, String fontPath, int resourceID)
	{
		TextView labelView = (TextView) findViewById(resourceID);
		Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
		labelView.setTypeface(font);
	}
	
	private void setTextViewFonts() 
	{
		setFont((TextView) findViewById(R.id.empty), "fonts/calibri.ttf", R.id.empty);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Field 5 is latitude and field 7 longitude, giving a URI such as geo:0,0?q=52.1,4.3 that
		// ACTION_VIEW hands to a map app.
		String result[] = _trackingLogArray.get(position).split(SEPARATOR);
		Uri uri = Uri.parse("geo:0,0?q=" + result[5] + "," + result[7]);
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));	
	}
	
	private class LogAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public LogAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			// The same list the ArrayAdapter's add calls append to, so getView reads what onCreate
			// and onResume added.
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, inflating tracking_log_item only
			// when it is null.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tracking_log_item, null);
			}

			String result[] = items.get(position).split(SEPARATOR);
			if (result.length != 0) {

				TextView timestamp = (TextView) v
						.findViewById(R.id.timestamp_textview);
				TextView battsignal = (TextView) v
						.findViewById(R.id.batt_sig_textview);
				TextView gpsandaltitude = (TextView) v
						.findViewById(R.id.gps_textview);
				TextView location = (TextView) v
						.findViewById(R.id.location_textview);

				timestamp.setText(result[3]);
				// Battery percent, then signal scaled by 31/100 and rounded: a stored 50 gives
				// 15.5, shown as "16dBm".
				battsignal.setText(new StringBuilder()
						.append(result[2] + "% ")
						.append(Math.round(Integer
								.parseInt(result[8]) / 100.0 * 31.0)).append(
								"dBm").toString());

				String latitude = result[5];
				String longitude = result[7];

				// Coordinates longer than seven characters are cut to their first six: "52.123456"
				// becomes "52.123", while the seven-character "52.1234" is shown whole.
				if (latitude.length() > 7) {
					latitude = latitude.substring(0, 6);
				}
				if (longitude.length() > 7) {
					longitude = longitude.substring(0, 6);
				}

				gpsandaltitude.setText(new StringBuilder().append(longitude)
						.append(", ").append(latitude)
						.append(" Alt. ").append(result[1]).append("m, ")
						.append(result[9]).append("km/h, ")
						.append(getHeadingString(result[4])).toString());
				location.setText(result[6]);
			}
			return v;
		}

		String getHeadingString(String headingString) {
			double heading = Double.parseDouble(headingString);
			String headingStr = "";
			// Splits the compass into sixteen 22.5-degree sectors by truncating division: 100
			// degrees gives 4.44, sector 4, "E"; 359 gives sector 15, "NNW".
			int sector = (int) (heading / 22.5);

			switch (sector) {
			case 0:
				headingStr = "N";
				break;
			case 1:
				headingStr = "NNE";
				break;
			case 2:
				headingStr = "NE";
				break;
			case 3:
				headingStr = "ENE";
				break;
			case 4:
				headingStr = "E";
				break;
			case 5:
				headingStr = "ESE";
				break;
			case 6:
				headingStr = "SE";
				break;
			case 7:
				headingStr = "SSE";
				break;
			case 8:
				headingStr = "S";
				break;
			case 9:
				headingStr = "SSW";
				break;
			case 10:
				headingStr = "SW";
				break;
			case 11:
				headingStr = "WSW";
				break;
			case 12:
				headingStr = "W";
				break;
			case 13:
				headingStr = "WNW";
				break;
			case 14:
				headingStr = "NW";
				break;
			case 15:
				headingStr = "NNW";
				break;
			// Sector 16 and above, such as exactly 360 degrees, read as north; negative headings
			// also end as "N", through sector 0 or this default.
			default:
				headingStr = "N";
				break;
			}

			return headingStr;
		}
	}
}
