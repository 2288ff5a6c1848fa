/*
 * Writes tracking log entries to a CSV file, one line per entry, with ten fields in the order
 * date, location, accuracy, altitude, battery, heading, latitude, longitude, signal, speed. Every
 * field, the last included, is followed by a comma, so each row ends ",\n". FileWriter replaces
 * any existing file at the path, and an empty list yields an empty file.
 */
package org.evleto.gpsmon.modules;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CSVExporter
{
	public static void generateCsvFile(ArrayList<TrackingLogEntry> trackingLogEntries, String sFileName) throws IOException
	{ 
		File csvFile = new File(sFileName);
		FileWriter writer;
		writer = new FileWriter(csvFile);
		BufferedWriter out = new BufferedWriter(writer);
		for(TrackingLogEntry trackingLogEntry : trackingLogEntries)
		{
			out.append(new StringBuilder().append(trackingLogEntry.get_date()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_location()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_accuracy()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_altitude()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_batteryLevel()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_heading()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_latitude()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_longitude()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_signalLevel()).append(",").toString());
			out.append(new StringBuilder().append(trackingLogEntry.get_speed()).append(",").toString());
			out.append("\n");

		}
		// Closing the buffered writer flushes it and the underlying FileWriter; without it the
		// tail of the output may never reach the file.
		out.close();
	} 
}
