/*
 * Stores tracking log entries in a local SQLite table and reads them back. The constructor opens a
 * writable database through the nested SQLiteOpenHelper, which creates the ten-column table on
 * first use and drops and recreates it on a version change. It then compiles one insert statement
 * that insert rebinds for every entry. selectAll maps each row back into an entry, and the delete
 * methods clear all rows or only those matching a location text. releaseResources closes the
 * database that every other method uses.
 */
package org.evleto.gpsmon.modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class TrackingLogDatabaseHandler {

	private static final String DATABASE_NAME = "gpsmon_tracking.db";
	/**
	 * Raising this number makes onUpgrade drop the table, discarding all stored entries.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "tracking_log_entries";
	private Context _applicationContext = null;
	private SQLiteDatabase _database = null;
	/**
	 * The column order here fixes the bind indexes used in insert, from 1 for battery to 10 for
	 * date.
	 */
	private static final String INSERT = "insert into "
			+ TABLE_NAME
			+ "(battery, signal, longitude, latitude, heading, altitude, speed, accuracy, location, date) values (?,?,?,?,?,?,?,?,?,?)";
	private SQLiteStatement _insertStatement = null;
	
	public TrackingLogDatabaseHandler(Context context) {
		_applicationContext = context;
		OpenHelper openHelper = new OpenHelper(_applicationContext);
		_database = openHelper.getWritableDatabase();
		// Compiled once here and rebound on each insert rather than recompiled per row.
		_insertStatement = _database.compileStatement(INSERT);
	}

	
	@Override
	@SuppressWarnings("unused")
	protected void finalize() throws Throwable
	{
        _applicationContext = null;
		_database = null;
		_insertStatement = null;
	}

	public void releaseResources() {
		_database.close();
	}
	
    /**
     * Returns the row id from executeInsert, or 0 when log is null or any exception is thrown
     * while binding or executing, such as bindString rejecting a null location or date, so 0 means
     * nothing was stored.
     */
    public long insert(TrackingLogEntry log) {
    	if (log != null) {
            try
            {
    	        _insertStatement.bindLong(1, log.get_batteryLevel());
    	        _insertStatement.bindLong(2, log.get_signalLevel());
    	        _insertStatement.bindDouble(3, log.get_longitude());
    	        _insertStatement.bindDouble(4, log.get_latitude());
    	        _insertStatement.bindDouble(5, log.get_heading());
    	        _insertStatement.bindDouble(6, log.get_altitude());
    	        _insertStatement.bindDouble(7, log.get_speed());
    	        _insertStatement.bindDouble(8, log.get_accuracy());
    	        _insertStatement.bindString(9, log.get_location());
    	        _insertStatement.bindString(10, log.get_date());
                return _insertStatement.executeInsert();
            }
            catch (Exception e)
            {
            	return 0;
            }
    	}
    	return 0;
    }

    public ArrayList<TrackingLogEntry> selectAll() {
    	ArrayList<TrackingLogEntry> dbLogs = new ArrayList<TrackingLogEntry>();
        
    	// Columns are requested in the same order as the indexes read below, 0 for battery to 9
    	// for date; with no ordering clause, rows come back in whatever order SQLite yields.
    	Cursor cursor = _database.query(TABLE_NAME, new String[] { "battery",
                "signal", "longitude", "latitude", "heading", "altitude", "speed", "accuracy", "location", "date" }, null, null,
                null, null, null);
        
        // moveToFirst is false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
            	int battery = cursor.getInt(0);
            	int signal = cursor.getInt(1);
            	double longitude = cursor.getDouble(2);
            	double latitude = cursor.getDouble(3);
            	double heading = cursor.getDouble(4);
            	double altitude = cursor.getDouble(5);
            	double speed = cursor.getDouble(6);
            	double accuracy = cursor.getDouble(7);
            	String location = cursor.getString(8);
            	String date = cursor.getString(9);
            	
            	// The constructor takes latitude before longitude, the reverse of the column
            	// order, so these two are passed swapped relative to the reads above; the
            	// ten-argument form keeps the stored date instead of stamping the current time.
            	TrackingLogEntry ttl = new TrackingLogEntry(battery, signal, latitude, longitude, heading, altitude, speed, accuracy, location, date);
            	dbLogs.add(ttl);
            } while (cursor.moveToNext());
        }
        
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return dbLogs;
    }

    public void deleteAll() {
        _database.delete(TABLE_NAME, null, null);
    }

    /**
     * Removes every row whose location equals the argument exactly, so duplicates all go; the
     * value is passed as a bound argument, not spliced into the SQL.
     */
    public void deleteRecord(String location) {
         _database.execSQL("DELETE FROM " + TABLE_NAME
                + " where location==?",
                new Object[] { location });
    }

    /**
     * Same effect as deleteAll, issued as raw SQL.
     */
    public void eraseDatabase() {
        _database.execSQL("DELETE FROM " + TABLE_NAME);
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(battery INTEGER, signal INTEGER, longitude REAL, latitude REAL, heading REAL, altitude REAL, speed REAL, accuracy REAL, location TEXT, date TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
	
}
