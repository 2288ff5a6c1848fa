/*
 * Writes TrackingLogEntry rows through TrackingLogDatabaseHandler under Robolectric and reads them
 * back, checking that each stored field survives and that deleteRecord removes rows by their
 * location text.
 */
package org.evleto.gpsmon.modules;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingLogDatabaseHandlerTest
{
	@Test
	public void storedEntriesReadBackFieldForField()
	{
		TrackingLogDatabaseHandler trackingLog = new TrackingLogDatabaseHandler(RuntimeEnvironment.getApplication());
		trackingLog.insert(new TrackingLogEntry(80, 38, 45.43, 28.01, 100, 120, 10, 8, "Galati", "2026.12.17 05:30"));
		// An entry built without a date and with a null location makes insert return 0, and the
		// first row read back is the dated Galati one.
		assertEquals(0, trackingLog.insert(new TrackingLogEntry(80, 38, 45.43, 28.01, 100, 120, 10, 8, null)));

		TrackingLogEntry entry = trackingLog.selectAll().get(0);
		// The handler is released before the asserts because the entry already holds its values.
		trackingLog.releaseResources();
		assertEquals(45.43, entry.get_latitude(), 0);
		assertEquals(28.01, entry.get_longitude(), 0);
		// Heading and altitude are compared as doubles with zero tolerance, so they must come back
		// exact.
		assertEquals(100, entry.get_heading(), 0);
		assertEquals(120, entry.get_altitude(), 0);
		assertEquals("Galati", entry.get_location());
		assertEquals("2026.12.17 05:30", entry.get_date());
	}

	@Test
	public void deleteRecordRemovesTheEntriesOfThatLocation()
	{
		TrackingLogDatabaseHandler trackingLog = new TrackingLogDatabaseHandler(RuntimeEnvironment.getApplication());
		trackingLog.insert(new TrackingLogEntry(80, 38, 45.43, 28.01, 100, 120, 10, 8, "Galati"));
		trackingLog.insert(new TrackingLogEntry(80, 38, 44.43, 26.10, 100, 120, 10, 8, "Bucharest"));

		// deleteRecord matches on the location string, so the Galati row goes and Bucharest
		// remains as the only row.
		trackingLog.deleteRecord("Galati");

		assertEquals("Bucharest", trackingLog.selectAll().get(0).get_location());
		assertEquals(1, trackingLog.selectAll().size());
		trackingLog.releaseResources();
	}
}
