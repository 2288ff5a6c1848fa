/*
 * Starts GPSMonService when the device boots, if the logging, tracking or running flag was left on
 * in the saved settings.
 */
package org.evleto.gpsmon.bootup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.services.GPSMonService;

public class BootUpReceiver extends BroadcastReceiver {

	SharedPreferences settings;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every flag defaults to false, so a device with no saved settings
		// starts nothing.
		settings = context.getSharedPreferences(AppSettings.SETTINGS_NAME, Context.MODE_PRIVATE);
		boolean isLoggingEnabled = settings.getBoolean(AppSettings.LOGGING_ENABLED, false);
		boolean isTrackingEnabled = settings.getBoolean(AppSettings.TRACKING_ENABLED, false);
		boolean isActive =  settings.getBoolean(AppSettings.IS_RUNNING, false);
		
        // Any one of the three flags is enough; the service intent carries no extras.
        if (isLoggingEnabled || isTrackingEnabled || isActive)
        {
        	Intent service = new Intent(context, GPSMonService.class);
        	context.startService(service);
        }
	}
}
