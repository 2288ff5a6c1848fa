/*
 * Names the SharedPreferences file and the keys stored in it, read for example by BootUpReceiver
 * at boot, plus a fixed mail signature string.
 */
package org.evleto.gpsmon.modules;

public class AppSettings {
	
	public static final String MAIL_SIGNATURE = "\n\n" +
			"____________________________________________" +
			"\nSent from GPSMon for Android www.app-site.example";
	
	public static String TRACKING_ENABLED = "ENABLE_TRACKING";
	public static String LOGGING_ENABLED = "ENABLE_LOGGING";
	public static String IS_RUNNING = "IS_RUNNING";
	public static String CUSTOM_MESSAGE = "CUSTOM_MESSAGE";
	public static String DEVICE_ID = "GPSMON_ANDROID_ID";
	public static String MAIL_ACCOUNT_NAME = "GPSMON_MAIL_ID";
	public static String SETTINGS_NAME = "GPSMON";
}
