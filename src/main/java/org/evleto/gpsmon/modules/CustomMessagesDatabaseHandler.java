/*
 * Stores custom message texts as rows of a single-column SQLite table, and inserts, lists and
 * deletes them. The constructor opens a writable database through the nested open helper, which
 * creates the table the first time the database is made and drops and recreates it when the
 * version changes. It then compiles one reusable insert statement. Every other method works on
 * that one shared connection, so none of them should be called after releaseResources() has closed
 * it.
 */
package org.evleto.gpsmon.modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class CustomMessagesDatabaseHandler {

	private static final String DATABASE_NAME = "gpsmon_custom_messages.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "custom_messages";

	private Context _applicationContext;
	private SQLiteDatabase _database;
	private SQLiteStatement _insertStatement;
	private static final String INSERT = "insert into " + TABLE_NAME + "(custom_message) values (?)";

	/*CustomMessagesDatabaseHandler(Context context)
 	 * 
 	 *constructor
 	 * */ 
	public CustomMessagesDatabaseHandler(Context context) 
	{
		_applicationContext = context;
		OpenHelper openHelper = new OpenHelper(_applicationContext);
		_database = openHelper.getWritableDatabase();
		// Compiled once and rebound on each insert, so the single placeholder at index 1 is
		// overwritten every time.
		_insertStatement = _database.compileStatement(INSERT);
	}
	
	/*finalize()
	 * 
	 *set to null all non-primitive data. 
	 * */ 
	@Override
	protected void finalize() throws Throwable
	{
		_applicationContext = null;
		_database = null;
		_insertStatement = null;
	} 
	
	/*void releaseResources()
	 * 
	 *used to close database 
	 * */ 
	public  void releaseResources()
	{
		_database.close();
	}
	
	/*insert(CustomMessage customMessage)
	 * 
	 *insertion method for SQLite 
	 * */ 
	public long insert(CustomMessage customMessage) 
	{
		_insertStatement.bindString(1, customMessage.get_customMessage());  
		return _insertStatement.executeInsert();
	}
	
	/*selectAll()
 	 * 
 	 *adds all entries from the database into an arrayList
 	 * */ 
	public ArrayList<CustomMessage> selectAll() 
	{
		ArrayList<CustomMessage> dbLogs = new ArrayList<CustomMessage>();
		// No selection or ordering is given, so every row comes back in the order SQLite returns
		// it. An empty table makes moveToFirst() false and returns an empty list.
		Cursor cursor = _database.query(TABLE_NAME, new String[] { "custom_message" }, null, null, null, null, null);
		if (cursor.moveToFirst()) 
		{
			do 
			{
				String custom_message = cursor.getString(0);  
				dbLogs.add(new CustomMessage(custom_message));
			} 
			while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) 
		{
			cursor.close();
		}
		return dbLogs;
	}

	/*deleteAll()
	 * 
	 *deletes all entries from the table 
	 * */ 
	public void deleteAll() 
	{
		_database.delete(TABLE_NAME, null, null);
	}
	
	/*deleteRecord(String custom_message)
	 * 
	 *clear entry from the given parameters 
	 * */ 
	public void deleteRecord(String custom_message) 
	{
		// Removes every row whose text equals the argument, so duplicates saved earlier all go at
		// once. The value is bound as an argument, not joined into the SQL.
		_database.execSQL("DELETE FROM " + TABLE_NAME +" where custom_message==?", new Object[] { custom_message });
	}
	
	/*eraseDatabase()
	 * 
	 *deletes all the records from the database 
	 * */ 
	public void eraseDatabase()
	{
		_database.execSQL("DELETE FROM " + TABLE_NAME);
	}

	private static class OpenHelper extends SQLiteOpenHelper 
	{
		  /*OpenHelper(Context context)
		 	 * 
		 	 *open helper class 
		 	 * */ 
		public OpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(custom_message TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Any version change discards all saved messages instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
