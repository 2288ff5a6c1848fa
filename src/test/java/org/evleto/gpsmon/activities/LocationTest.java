/*
 * Exercises the location tab (tab 4) with a fixed position placed in Globals. It covers sharing a
 * tracking point with a local stub server and with no server, and logging positions and listing
 * them. It also covers exporting the log through the file dialog to a CSV file, storing units and
 * the update interval, and opening the map and camera apps. Each test starts the app in setUp and
 * stops its service afterwards, so no state is carried between tests.
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.evleto.gpsmon.Device;
import org.evleto.gpsmon.R;
import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.stubs.TrackingServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The app's own settings file; the tests read it to check what each control stored.
	 */
	private SharedPreferences settings;
	private LocationScreenActivity location;

	@Before
	public void openTab()
	{
		GPSMonHost.launch();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0);
		// the status tab shows first, as in the app; with no fix yet it sets the address to N\A
		Globals._latitude = Globals._longitude = 0;
		GPSMonHost.startTab(0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The coordinates are set only after the status tab has run with zeros, so the address
		// stays N\A while the location tab and the shared point use 45.4353, 28.0079.
		Globals._latitude = 45.4353;
		Globals._longitude = 28.0079;
		location = GPSMonHost.startTab(4);
	}

	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	/**
	 * Taps Share and waits until Globals._trackingStatusText no longer starts with "No tracking",
	 * failing if that never happens. It then idles the main looper so the label can pick up the
	 * new status, and returns the label's text.
	 */
	private String shareTracking() throws InterruptedException
	{
		location.findViewById(R.id.share_tracking_button).performClick();
		assertTrue(Device.waitFor(() -> !Globals._trackingStatusText.startsWith("No tracking"), 10));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return ((TextView) location.findViewById(R.id.tracking_status_label)).getText().toString();
	}

	@Test
	public void shareTrackingSendsThePointToTheTrackingServer() throws Exception
	{
		// The stub records each posted point as a map of field names to values; it is stopped in
		// finally so a failing assert does not leave it bound to the port.
		TrackingServer server = new TrackingServer(80);
		// The ampersand and percent sign check that the message reaches the server's msg field
		// unchanged.
		settings.edit().putString(AppSettings.CUSTOM_MESSAGE, "Home by 6 & call me, 20% chance").commit();
		try
		{
			assertTrue(shareTracking().startsWith("Last tracking info sent on"));
			Map<String, String> point = server.points.get(0);
			assertEquals("45.4353", point.get("lat"));
			assertEquals("28.0079", point.get("lon"));
			assertEquals("N\\A", point.get("addr"));
			assertEquals("Home by 6 & call me, 20% chance", point.get("msg"));
			// The started activity carries the actual share intent inside EXTRA_INTENT, so the
			// subject is read from that inner intent.
			Intent share = shadowOf(location).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("GPSMon Tracking Link", share.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void shareTrackingWithNoServerSaysSo() throws Exception
	{
		// No TrackingServer is started here, so the send fails and the label shows the error text.
		assertEquals("Error sending tracking info!", shareTracking());
	}

	@Test
	public void loggedEntriesAreListedMappedAndExportedThroughTheFileDialog() throws Exception
	{
		((CheckBox) location.findViewById(R.id.enable_logging_checkbox)).performClick();
		assertTrue(settings.getBoolean(AppSettings.LOGGING_ENABLED, false));
		// The app idles for two logging intervals, and the list below is then expected to hold
		// exactly two entries.
		ShadowLooper.idleMainLooper(2 * Globals.TRACKING_LOG_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);

		location.findViewById(R.id.view_log_reply).performClick();
		TrackingLogScreenActivity trackingLog = GPSMonHost.start(shadowOf(location).getNextStartedActivity());
		ListView rows = trackingLog.findViewById(R.id.tracking_log_list);
		assertEquals(2, rows.getAdapter().getCount());
		shadowOf(rows).populateItems();
		// Tapping a row opens a geo URI built from that entry's coordinates.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("geo:0,0?q=45.4353,28.0079", shadowOf(trackingLog).getNextStartedActivity().getDataString());

		ShadowActivity.IntentForResult request = requestExport(trackingLog);
		FileDialog fileDialog = GPSMonHost.start(request.intent);
		// START_PATH, /sdcard/gpsmon, can't be read here: the dialog starts at "/"
		assertEquals("Location: /", ((TextView) fileDialog.findViewById(R.id.path)).getText().toString());
		// Each name element of the temporary folder's path is found in the current listing and
		// tapped, which walks the dialog down from "/" into that folder.
		for (Path name : folder.getRoot().toPath())
		{
			ListView entries = fileDialog.getListView();
			for (int i = 0; i < entries.getAdapter().getCount(); i++)
				if (((File) entries.getAdapter().getItem(i)).getName().equals(name.toString()))
				{
					// A null view is passed, as only the position is needed to pick the entry.
					entries.performItemClick(null, i, i);
					break;
				}
		}
		// Create with an empty name must show a toast and keep the dialog open.
		fileDialog.findViewById(R.id.fdButtonNew).performClick();
		fileDialog.findViewById(R.id.fdButtonCreate).performClick();
		assertEquals("Please type a file name!", ShadowToast.getTextOfLatestToast());
		assertFalse(fileDialog.isFinishing());
		((EditText) fileDialog.findViewById(R.id.fdEditTextFile)).setText("track");
		fileDialog.findViewById(R.id.fdButtonCreate).performClick();
		// The dialog's result code and intent are handed back to the tracking log by hand, and the
		// log then writes the CSV file.
		shadowOf(trackingLog).receiveResult(request.intent, shadowOf(fileDialog).getResultCode(), shadowOf(fileDialog).getResultIntent());

		// The export adds ".csv" to the typed name "track".
		List<String> lines = Files.readAllLines(folder.getRoot().toPath().resolve("track.csv"));
		// There is one line for each of the two logged entries, and each holds the latitude and
		// longitude as comma-separated fields.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).contains(",45.4353,28.0079,"));

		trackingLog.findViewById(R.id.clear_log_button).performClick();
		Device.confirm();
		// The result is built directly instead of going through the dialog again; after Clear, the
		// export still creates the file but leaves it empty.
		shadowOf(trackingLog).receiveResult(requestExport(trackingLog).intent, Activity.RESULT_OK,
				new Intent().putExtra(FileDialog.RESULT_PATH, folder.getRoot() + "/after_clear"));
		assertTrue(Files.readAllLines(folder.getRoot().toPath().resolve("after_clear.csv")).isEmpty());
	}

	/** Taps Export and Yes; the file dialog's request comes back. */
	private ShadowActivity.IntentForResult requestExport(TrackingLogScreenActivity trackingLog)
	{
		trackingLog.findViewById(R.id.export_log_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling lets the alert's click handler run, so the request for the file dialog has been
		// made before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(trackingLog).getNextStartedActivityForResult();
	}

	@Test
	public void unitsAndUpdateIntervalAreStored()
	{
		location.findViewById(R.id.switch_units_button).performClick();
		// One tap on the units button stores UNITS as 1.
		assertEquals(1, settings.getInt("UNITS", 0));

		SeekBar interval = location.findViewById(R.id.update_interval_seekbar);
		// setProgress does not end a touch, so onStopTrackingTouch is called directly; progress 0
		// gives "1 min", stored as 60000 milliseconds.
		interval.setProgress(0);
		location.onStopTrackingTouch(interval);
		assertEquals("1 min", ((TextView) location.findViewById(R.id.update_time_label)).getText().toString());
		assertEquals(60000, settings.getInt("TRACKING_LOG_UPDATE_INTERVAL", 0));
	}

	@Test
	public void mapAndCameraOpenTheirApps()
	{
		location.findViewById(R.id.map_button).performClick();
		assertEquals("geo:0,0?q=45.4353,28.0079", shadowOf(location).getNextStartedActivity().getDataString());

		location.findViewById(R.id.camera_button).performClick();
		// The camera is started for a result, with an EXTRA_OUTPUT where the photo is to be
		// written.
		Intent camera = shadowOf(location).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}
}
