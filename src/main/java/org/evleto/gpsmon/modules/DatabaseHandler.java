package org.evleto.gpsmon.modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/* DATABASEHANDLER CLASS
 * 
 * Function:this class is used as a helper to implement the database log.
 * 
 * */
public class DatabaseHandler 
{
	/**
	 * Renaming the file starts an empty log; the old file is not read.
	 */
	private static final String DATABASE_NAME = "gsmon.db"; 	//db name
	private static final int DATABASE_VERSION = 1;				//db version
	private static final String TABLE_NAME = "logs";			//table name

	private Context _applicationContext;						//context variable
	private SQLiteDatabase _database;							//database variable
	private SQLiteStatement _insertStatement;					//statement for inserting entries into db
	/**
	 * Column order here must match bind indexes 1 to 4 in insert.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + "(contact_name, phone_number, type, date) values (?, ?, ?, ?)";

	/*DatabaseHandler(Context context)
 	 * 
 	 *constructor
 	 * */ 
	public DatabaseHandler(Context context) 
	{
		_applicationContext = context;
		OpenHelper openHelper = new OpenHelper(_applicationContext);
		_database = openHelper.getWritableDatabase();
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
	
	/*insert(Log log)
	 * 
	 *insertion method for SQLite 
	 * */ 
	public long insert(Log log) 
	{
		// bindString rejects null, so all four fields of the Log must be non-null.
		_insertStatement.bindString(1, log.get_contactName());  
		_insertStatement.bindString(2, log.get_contactPhoneNumber());
		_insertStatement.bindString(3, log.get_logType());
		// The date is stored as text, exactly as the Log holds it.
		_insertStatement.bindString(4, log.get_date().toString());
		return _insertStatement.executeInsert();
	}
	
	/*selectAll()
 	 * 
 	 *adds all entries from the database into an arrayList
 	 * */ 
	public ArrayList<Log> selectAll() 
	{
		ArrayList<Log> dbLogs = new ArrayList<Log>();
		// Indexes 0 to 3 below follow this column list and must stay in step with it.
		Cursor cursor = _database.query(TABLE_NAME, new String[] { "contact_name", "phone_number", "type", "date" }, null,null, null, null, null);
		if (cursor.moveToFirst()) 
		{
			do 
			{
				String contactName = cursor.getString(0);  
				String contactPhoneNumber = cursor.getString(1);
				String logType = cursor.getString(2);
				String date = cursor.getString(3);
				dbLogs.add(new Log(contactName, contactPhoneNumber, logType, date));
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
	
	/*deleteRecord()
	 * 
	 *clear entry from the given parameters 
	 * */ 
	public void deleteRecord(String contactName, String contactPhoneNumber, String logType, String date) 
	{
		// A row goes only when all four values match exactly; identical duplicate rows are removed
		// together.
		_database.execSQL("DELETE FROM " + TABLE_NAME +" where  contact_name==? AND phone_number==? AND type==? AND date==?", new Object[] { contactName, contactPhoneNumber, logType, date });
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
			// No key, so identical entries can be stored more than once.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (contact_name TEXT, phone_number TEXT, type TEXT, date TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Any version change discards the whole log.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
