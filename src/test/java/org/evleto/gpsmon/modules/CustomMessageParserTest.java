/*
 * Saves a custom message in the settings and checks how CustomMessageParser fills its tags from
 * the static Globals values, in metric units (0) and imperial units (1), and what it prints when a
 * value or the name is missing.
 */
package org.evleto.gpsmon.modules;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomMessageParserTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private String parse(String message, String name)
	{
		app.getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit().putString(AppSettings.CUSTOM_MESSAGE, message).commit();
		return new CustomMessageParser(app).getParsedMessage(name);
	}

	/**
	 * Globals are static, so units and position are reset here to keep the imperial setting and
	 * the coordinates from reaching the next test.
	 */
	@After
	public void metric()
	{
		Globals._units = 0;
		Globals._altitude = 0;
		Globals._latitude = 0;
		Globals._longitude = 0;
	}

	@Test
	public void tagsAreFilledInMetricOrImperialUnits()
	{
		Globals._batteryLevel = 55;
		Globals._batteryTemp = 25;
		Globals._altitude = 100;
		Globals._speed = 10;
		Globals._latitude = 45.7652341;
		Globals._longitude = -122.4194155;
		Globals._heading = 30;
		// The output trims 45.7652341 to 45.7652 and -122.4194155 to -122.41, and heading 30 reads
		// NNE.
		assertEquals("55% 25\u2103 100m 45.7652, -122.41 NNE 10.0km/h", parse("/bat/ /batt/ /alt/ /gps/ /head/ /spd/", ""));

		Globals._units = 1;
		// Units 1 turns 25 ℃ into 77 ℉, 100 m into 328 ft and 10 km/h into 6.21371192 mph.
		assertEquals("77\u2109 328ft 6.21371192mph", parse("/batt/ /alt/ /spd/", ""));
	}

	@Test
	public void missingValuesReadAsNotAvailableOrContact()
	{
		// Altitude 0 prints N\A, with one backslash in the actual string. Zero coordinates print
		// as 0.0, 0.0, and an empty name prints as "contact".
		assertEquals("N\\A 0.0, 0.0 Hi contact", parse("/alt/ /gps/ Hi /name/", ""));
		assertEquals("", parse("", "Ana"));
	}
}
