/*
 * Drives GPSMonService with the Device helper's simulated incoming SMS and missed calls. The tests
 * check when a reply SMS goes out, its text, the row DatabaseHandler logs, the notification shown,
 * and the periodic tracking-log entry. Before each test GPSMonHost.launch runs, the service is
 * marked running and a custom message with /name/ and /bat/ tags is saved. After each test the
 * service is stopped.
 */
package org.evleto.gpsmon.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.evleto.gpsmon.Device;
import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.DatabaseHandler;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.Log;
import org.evleto.gpsmon.modules.TrackingLogDatabaseHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class GPSMonServiceTest
{
	private SharedPreferences settings;

	@Before
	public void launch()
	{
		GPSMonHost.launch();
		// Takes and discards any SMS already sent, so the later takeSentSms calls see only this
		// test's sends.
		Device.takeSentSms();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0);
		settings.edit().putBoolean(AppSettings.IS_RUNNING, true)
				.putString(AppSettings.CUSTOM_MESSAGE, "Hi /name/, battery /bat/").commit();
	}

	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	/**
	 * Opens a fresh DatabaseHandler for each read and releases it, so no handle stays open across
	 * reads.
	 */
	private ArrayList<Log> log()
	{
		DatabaseHandler dbHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());
		ArrayList<Log> logs = dbHandler.selectAll();
		dbHandler.releaseResources();
		return logs;
	}

	@Test
	public void smsFromAcceptedContactIsAnsweredAndLogged()
	{
		settings.edit().putBoolean("ACCEPT_SMS", true).commit();
		// Contact 0 is marked accepted. Its number, +40721000001, is Ana Popescu's in
		// SampleContactsProvider, so the reply carries her name.
		Globals._permanentContactsLists.get(0).setAccepted(true);

		Device.receiveSms("+40721000001");

		ShadowSmsManager.TextMultipartParams sms = Device.takeSentSms();
		assertEquals("+40721000001", sms.getDestinationAddress());
		assertEquals("Hi Ana Popescu, battery 80%", String.join("", sms.getParts()));
		Log entry = log().get(0);
		assertEquals("Ana Popescu", entry.get_contactName());
		assertEquals("SMS", entry.get_logType());
		// Splitting on ':' gives two parts, so the date holds exactly one colon, as in
		// hours:minutes.
		assertEquals(2, entry.get_date().split(":").length);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service notifies under id 1337, and its text sits in the android.text extra.
		assertEquals("Replied to Ana Popescu (SMS)", shadowOf(notifications).getNotification(1337).extras.getString("android.text"));
	}

	@Test
	public void smsIsNotAnsweredUnlessAcceptedOrRunning()
	{
		// The first SMS arrives while ACCEPT_SMS is off. The second arrives while IS_RUNNING is
		// false. Neither may be answered or logged.
		Globals._permanentContactsLists.get(1).setAccepted(true);
		Device.receiveSms("+40721000003");
		settings.edit().putBoolean("ACCEPT_SMS", true).putBoolean(AppSettings.IS_RUNNING, false).commit();
		Device.receiveSms("+40721000003");

		assertNull(Device.takeSentSms());
		assertTrue(log().isEmpty());
	}

	@Test
	public void missedCallFromUnknownNumberIsAnsweredOnlyWhenAcceptUnknownIsOn()
	{
		// ACCEPT_UNKNOWN is off by default, so an unknown caller gets no reply.
		Device.missCall("+40799000001");
		assertNull(Device.takeSentSms());

		settings.edit().putBoolean("ACCEPT_UNKNOWN", true).commit();
		// A new number, so the one-minute repeat rule cannot be what decides this reply.
		Device.missCall("+40799000002");

		ShadowSmsManager.TextMultipartParams sms = Device.takeSentSms();
		assertEquals("+40799000002", sms.getDestinationAddress());
		// An unknown sender has no name, so /name/ fills in as "contact".
		assertEquals("Hi contact, battery 80%", String.join("", sms.getParts()));
		assertEquals("CALL", log().get(0).get_logType());
	}

	@Test
	public void emptyMessageIsNeitherSentNorLogged()
	{
		// Even with unknown callers accepted, an empty message is neither sent nor logged.
		settings.edit().putString(AppSettings.CUSTOM_MESSAGE, "").putBoolean("ACCEPT_UNKNOWN", true).commit();
		Device.missCall("+40799000004");

		assertNull(Device.takeSentSms());
		assertTrue(log().isEmpty());
	}

	@Test
	public void secondMessageWithinAMinuteGetsNoReply()
	{
		settings.edit().putBoolean("ACCEPT_SMS", true).putBoolean("ACCEPT_UNKNOWN", true).commit();
		// The same number twice in a row gives only one logged reply.
		Device.receiveSms("+40799000003");
		Device.receiveSms("+40799000003");

		assertEquals(1, log().size());
	}

	@Test
	public void eachIntervalWritesATrackingLogEntryWhileLoggingIsOn()
	{
		settings.edit().putBoolean(AppSettings.LOGGING_ENABLED, true).commit();
		Globals._latitude = 45.4353;
		// The service is restarted after logging is switched on, so that it begins from a fresh
		// start with logging enabled.
		GPSMonHost.stopService();
		RuntimeEnvironment.getApplication().startService(new android.content.Intent(RuntimeEnvironment.getApplication(), GPSMonService.class));
		GPSMonHost.startServices();

		// a time zone where it is now 14:xx, so the entry is stamped in the afternoon
		TimeZone zone = TimeZone.getDefault();
		// The offset is (14 − current UTC hour) hours, so local time is 14:xx. For example, UTC
		// hour 9 gives +5 h and UTC hour 20 gives −6 h.
		TimeZone.setDefault(new SimpleTimeZone((int) ((14 - System.currentTimeMillis() / 3600000 % 24) * 3600000), "14h"));
		try
		{
			// Advances the looper by one logging interval to get one entry. The finally block
			// restores the default zone for later tests.
			ShadowLooper.idleMainLooper(Globals.TRACKING_LOG_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
		}
		finally
		{
			TimeZone.setDefault(zone);
		}

		TrackingLogDatabaseHandler trackingLog = new TrackingLogDatabaseHandler(RuntimeEnvironment.getApplication());
		assertEquals(1, trackingLog.selectAll().size());
		assertEquals(45.4353, trackingLog.selectAll().get(0).get_latitude(), 0);
		// 15 is also accepted in case the hour turns during the run. A 12-hour stamp would read 02
		// and fail.
		assertTrue(trackingLog.selectAll().get(0).get_date().matches(".* 1[45]:..")); // not 02:xx
		trackingLog.releaseResources();
	}
}
