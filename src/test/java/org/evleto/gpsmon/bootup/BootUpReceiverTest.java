package org.evleto.gpsmon.bootup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.evleto.gpsmon.modules.AppSettings;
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

	private Intent boot()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootRestartsTheServiceOnlyWhenSomethingWasLeftOn()
	{
		assertNull(boot());

		app.getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit().putBoolean(AppSettings.TRACKING_ENABLED, true).commit();
		assertEquals(GPSMonService.class.getName(), boot().getComponent().getClassName());
	}
}
