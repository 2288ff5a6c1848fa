/*
 * Checks the call log tab (tab 2). Two missed calls arrive while the service is marked running and
 * show up as rows, newest first. Context menu items then call, text and remove a row, and Clear
 * with a confirmation empties the database. The second test inserts a record with a long name
 * directly and checks the cut-down row text and that removing the row deletes the stored record.
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.evleto.gpsmon.Device;
import org.evleto.gpsmon.R;
import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.DatabaseHandler;
import org.evleto.gpsmon.modules.Log;
import org.evleto.gpsmon.modules.TrackingLogEntry;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest
{
	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	@Test
	public void answeredCallsAreListedNewestFirstAndCanBeCalledBackRemovedAndCleared()
	{
		GPSMonHost.launch();
		// These settings are written before the calls arrive so the service handles both calls;
		// the test then expects a row for each.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit()
				.putBoolean(AppSettings.IS_RUNNING, true).putBoolean("ACCEPT_UNKNOWN", true)
				.putString(AppSettings.CUSTOM_MESSAGE, "Busy, call you later").commit();
		Device.missCall("+40799000010");
		Device.missCall("+40799000011");

		LogActivity log = GPSMonHost.startTab(2);
		ListView list = log.findViewById(R.id.log_list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		// The later call, ending in 11, is shown at row 0.
		assertEquals("+40799000011", ((TextView) list.getChildAt(0).findViewById(R.id.firstRow)).getText().toString());

		Device.chooseFromContextMenu(list, 0, LogActivity.CONTEXTMENU_CALL_ITEM);
		Intent call = shadowOf(log).getNextStartedActivity();
		// Call uses ACTION_CALL with a tel: URI of the row's number, and SMS uses an smsto: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+40799000011", call.getDataString());
		Device.chooseFromContextMenu(list, 0, LogActivity.CONTEXTMENU_SMS_ITEM);
		assertEquals("smsto:+40799000011", shadowOf(log).getNextStartedActivity().getDataString());

		Device.chooseFromContextMenu(list, 0, LogActivity.CONTEXTMENU_REMOVE_ITEM);
		assertEquals(1, list.getAdapter().getCount());

		log.findViewById(R.id.clear_log_button).performClick();
		Device.confirm();
		// A separate handler reads the same database to show that Clear reached storage and did
		// not only empty the list; its resources are released at the end.
		DatabaseHandler dbHandler = new DatabaseHandler(log);
		assertEquals(0, dbHandler.selectAll().size());
		dbHandler.releaseResources();
	}

	@Test
	public void aLongNameIsShownCutAndItsRowIsRemovedWhole()
	{
		GPSMonHost.launch();
		DatabaseHandler dbHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The record is inserted straight into the database, so the list shows it without any
		// call.
		dbHandler.insert(new Log("Alexandra-Maria Constantinescu", "+40721000009", "SMS", TrackingLogEntry.now()));

		LogActivity log = GPSMonHost.startTab(2);
		ListView list = log.findViewById(R.id.log_list);
		shadowOf(list).populateItems();
		// The 30-character name is shown as its first 20 characters followed by "...".
		assertEquals("Alexandra-Maria Cons...", ((TextView) list.getChildAt(0).findViewById(R.id.firstRow)).getText().toString());
		Device.chooseFromContextMenu(list, 0, LogActivity.CONTEXTMENU_REMOVE_ITEM);

		// Removing the row deletes the stored record, even though the row shows only the shortened
		// name.
		assertEquals(0, dbHandler.selectAll().size());
		dbHandler.releaseResources();
	}
}
