/*
 * Sends the boot-completed broadcast under Robolectric and checks two outcomes. GPSMonService is
 * started again only once tracking has been saved as enabled. With logging enabled, tracking-log
 * entries follow a five-minute schedule even though Globals holds a one-minute interval.
 */
package org.evleto.gpsmon.bootup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.TrackingLogDatabaseHandler;
import org.evleto.gpsmon.services.GPSMonService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the main looper so receivers handle the broadcast, then returns the next service start
	 * the shadow application recorded, or null when there was none.
	 */
	private Intent boot()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootRestartsTheServiceOnlyWhenSomethingWasLeftOn()
	{
		// With nothing saved in the settings, no service start is expected.
		assertNull(boot());

		// commit writes synchronously, so the next boot already reads tracking as enabled.
		app.getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit().putBoolean(AppSettings.TRACKING_ENABLED, true).commit();
		assertEquals(GPSMonService.class.getName(), boot().getComponent().getClassName());
	}

	@Test
	public void afterBootLoggingKeepsTheDefaultFiveMinutes()
	{
		// the process is new after a boot: the splash has not run and Globals hold their first values
		Globals.TRACKING_LOG_UPDATE_INTERVAL = 60000;
		GPSMonHost.startDevice();
		app.getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit().putBoolean(AppSettings.LOGGING_ENABLED, true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		GPSMonHost.startServices();

		TrackingLogDatabaseHandler trackingLog = new TrackingLogDatabaseHandler(app);
		// Four minutes is short of five, so no entry yet.
		ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
		assertEquals(0, trackingLog.selectAll().size());
		// At five minutes in total, exactly one entry.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(1, trackingLog.selectAll().size());
		trackingLog.releaseResources();
		GPSMonHost.stopService();
	}
}
