/*
 * Tests the status tab (tab 0). It feeds the service a GPS fix, a GSM signal strength and an
 * orientation reading, and checks the shown text. It also checks the activate toggle, a
 * low-battery shutdown with its notification, the leave prompt and its disable-all choice, and the
 * info dialog's mail feedback.
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Globals;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences settings;
	private StatusActivity status;

	@Before
	public void openTab()
	{
		GPSMonHost.launch();
		settings = app.getSharedPreferences(AppSettings.SETTINGS_NAME, 0);
		status = GPSMonHost.startTab(0);
	}

	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	/**
	 * Reads the current text of one of the status tab's TextViews.
	 */
	private String text(int id)
	{
		return ((TextView) status.findViewById(id)).getText().toString();
	}

	@Test
	public void readingsOfTheServiceAreShown()
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.4353120);
		fix.setLongitude(28.25);
		fix.setAltitude(120);
		fix.setAccuracy(8);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(
				new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-89, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 100, 0, 0 }).build());

		// Idling six seconds lets the readings reach the shown fields.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

		assertEquals("80% (25 \u2103)", text(R.id.battery_level));
		assertEquals("38% (-89 dBm)", text(R.id.signal_level_text_view));
		// An orientation value of 100 degrees is shown as heading E.
		assertEquals("Heading: E", text(R.id.heading_text_field));
		assertEquals("Altitude: 120 m", text(R.id.altitude_text_field_updated));
		// The latitude is shown with four decimals, the longitude without trailing zeros, and the
		// accuracy of 8 as "(8m)".
		assertTrue(text(R.id.gps_location_text).startsWith("GPS: 45.4353, 28.25 (8m)"));
	}

	@Test
	public void activateToggleTurnsAutoReplyOnAndOff()
	{
		status.findViewById(R.id.enable_service).performClick();
		// Each tap flips IS_RUNNING and shows a matching toast.
		assertTrue(settings.getBoolean(AppSettings.IS_RUNNING, false));
		assertEquals("GPSMon activated", ShadowToast.getTextOfLatestToast());

		status.findViewById(R.id.enable_service).performClick();
		assertFalse(settings.getBoolean(AppSettings.IS_RUNNING, false));
		assertEquals("GPSMon deactivated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lowBatteryStopsTheServiceAndNotifies()
	{
		status.findViewById(R.id.enable_service).performClick();
		// A sticky battery broadcast at 5 of 100 while discharging is the low level that stops the
		// service.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		GPSMonHost.startServices();

		assertFalse(Globals._isGPSMonServiceRunning);
		assertFalse(settings.getBoolean(AppSettings.IS_RUNNING, true));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shutdown notification is looked up by its id, 1593, and checked by its title.
		assertEquals("Low battery shutdown", shadowOf(notifications).getNotification(1593).extras.getString("android.title"));
	}

	@Test
	public void backAsksBeforeLeavingAndCanDisableAll()
	{
		status.onBackPressed();
		// With logging off, Back only asks whether to leave.
		assertEquals("Leave GPSMon?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		settings.edit().putBoolean(AppSettings.LOGGING_ENABLED, true).commit();
		status.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With logging on, the negative button turns logging off and stops the service.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		GPSMonHost.startServices();

		assertFalse(settings.getBoolean(AppSettings.LOGGING_ENABLED, true));
		assertFalse(Globals._isGPSMonServiceRunning);
	}

	@Test
	public void infoDialogOffersFeedbackByMail()
	{
		status.findViewById(R.id.info_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent chooser = shadowOf(status).getNextStartedActivity();
		// The started chooser wraps the mail intent in EXTRA_INTENT, and the subject is read from
		// that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("GPSMon Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
