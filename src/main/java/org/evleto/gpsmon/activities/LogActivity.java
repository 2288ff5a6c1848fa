/*
 * Shows the log of missed calls and SMS messages held in the database as a list, newest first, and
 * lets the user call back, reply by SMS, remove one entry, or clear the whole log. Each record is
 * flattened into a "phone:name:date:type" string in _logList, and the list adapter is rebuilt from
 * that list on create, on resume and after a removal. The row position from the list is used
 * directly as an index into _logList, so both must stay in the same order. Portrait mode hides the
 * shared tab bar, and the menu key toggles it.
 */
package org.evleto.gpsmon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.DatabaseHandler;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.Log;

public class LogActivity extends TabbedActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	
	   /* Contextual menu selection codes */
	   protected final static int CONTEXTMENU_CALL_ITEM = 0;
	   protected final static int CONTEXTMENU_SMS_ITEM = 1;
	   protected final static int CONTEXTMENU_REMOVE_ITEM  = 2;
	
	/* Fields */
	private ListView 					_logsList;
    private LogAdapter 					_adaptor; 
    ImageView							_clearLogButton;
	Context 							_context;
 	/**
 	 * Flattened log rows in display order; the date part holds one colon itself, so splitting a
 	 * row on ":" gives five parts: phone, name, date before the colon, date after it, and type.
 	 */
 	ArrayList<String>					_logList;

 	SharedPreferences 					settings;
	SharedPreferences.Editor 			editor;
 	
 	
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle icicle) 
  {
    super.onCreate(icicle);
    setContentView(R.layout.log_activity);
    
    initializeUIElements();
    addListenersToUIElements();
    setTextViewFonts();
    
    // The application context, not the activity, is what the clear-log dialog listener uses for
    // the database and the toast.
    _context = getApplicationContext();
    _logsList = (ListView)findViewById(R.id.log_list);
    View empty = findViewById(R.id.empty);
    _logsList.setEmptyView(empty);
    
	_logList = new ArrayList<String>(); 
	
 	// The three items are only shown here; onContextItemSelected matches them by their ids and
 	// acts on the row that was opened.
 	_logsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

 		@Override
 		public void onCreateContextMenu(ContextMenu conMenu, View view,
 				ContextMenu.ContextMenuInfo menuInfo)
 		{
 			  conMenu.add(Menu.NONE, CONTEXTMENU_CALL_ITEM, 1, "Call back");
 			  conMenu.add(Menu.NONE, CONTEXTMENU_SMS_ITEM, 1, "SMS reply");
 			  conMenu.add(Menu.NONE, CONTEXTMENU_REMOVE_ITEM, 1, "Remove from log");
 		}
    	 
     });
 	_logsList.setOnItemClickListener(this);
 	
 	/* Populate log list */
    fillAndPrepareData();
        
    // The adapter starts empty and is filled row by row from _logList; because ArrayAdapter keeps
    // the list it is given, getView reads the rows that add appends.
    _adaptor = new LogAdapter(this, R.layout.grid_item,new ArrayList<String>());
    _logsList.setAdapter(_adaptor);
    _logsList.setDivider(null);
    _logsList.setDividerHeight(0);
    
    for(int i = 0; i < _logList.size(); i++)
    {
    	_adaptor.add(_logList.get(i));
    }
    
    
 	settings  = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
 	editor = settings.edit();
 	
 	// The flag is stored after the dialog is shown, so the introduction appears once unless the
 	// app's preferences are cleared.
 	boolean infoCustomDisplayed = settings.getBoolean("INFO_CUSTOM_DISPLAYED", false);
 	if(infoCustomDisplayed == false)
 	{
 	    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

 		alertbox.setMessage(Globals.LOG_WELCOME_MESSAGE);
 		alertbox.setTitle("Introduction");
 		alertbox.setIcon(R.drawable.info);
 		
 		alertbox.setNeutralButton("Understood", new DialogInterface.OnClickListener()
 	    		{
 		      public void onClick(DialogInterface arg0, int arg1) 
 		      {
 		      
 		      }
 		    });
 		alertbox.show();
 		
 		editor.putBoolean("INFO_CUSTOM_DISPLAYED", true);
 		editor.commit();
 	}
 	
    // Globals._deviceOrientation and Globals.tabHost must already be set elsewhere before this tab
    // is created, or this line fails.
    if(Globals._deviceOrientation == Configuration.ORIENTATION_PORTRAIT)
    	Globals.tabHost.getTabWidget().setVisibility(View.GONE);
  }

  private void setTextViewFonts()
  {
	  setFont((TextView)findViewById(R.id.empty), "fonts/calibri.ttf", R.id.empty);
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem aItem) 
  {
	  	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
	    // Valid only because the adapter holds _logList in the same order, so the list position
	    // and the _logList index match.
	    int index = menuInfo.position;
	    
		String[] result = _logList.get(index).split(":");
		
		switch (aItem.getItemId())
		{
		case CONTEXTMENU_CALL_ITEM:
		{
			Intent intent =  new Intent(Intent.ACTION_CALL);	
			// ACTION_CALL dials the number straight away instead of just opening the dialer.
			intent.setData(Uri.parse("tel:" + result[0]));
			
			startActivity(intent);
		}
		break;
		case CONTEXTMENU_SMS_ITEM:
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("smsto:" + result[0]));
			sendIntent.putExtra("sms_body", "");
			startActivity(sendIntent);
		}
		break;
		case CONTEXTMENU_REMOVE_ITEM:
		{
			DatabaseHandler dbHandler = new DatabaseHandler(this);
			// The arguments are name, phone, type and the rebuilt date "part2:part3"; for example
			// "555:Ann:12:30:CALL" deletes name "Ann", phone "555", type "CALL", date "12:30".
			dbHandler.deleteRecord(result[1], result[0], result[4], result[2] + ":" + result[3]);
			dbHandler.releaseResources();
			
			// After the deletion the list is read again from the database and a new adapter is
			// set, so the removed row disappears and positions match _logList again.
			fillAndPrepareData();
			
		    _adaptor = new LogAdapter(this, R.layout.grid_item,new ArrayList<String>());
		    _logsList.setAdapter(_adaptor);
		    _logsList.setDivider(null);
		    _logsList.setDividerHeight(0);
		    
		    for(int i = 0; i < _logList.size(); i++)
		    {
		    	_adaptor.add(_logList.get(i));
		    }
		}
		break;
		default:
		break;
		}
		
		return true;
  }
  
  @Override
  public void onResume()
  {
	  super.onResume();
	  
	    /* Populate log list */
	    fillAndPrepareData();
	    
	    // Rebuilding on every resume picks up entries written to the database while this tab was
	    // in the background, and shows the list again after the clear-log dialog set the adapter
	    // to null.
	    _adaptor = new LogAdapter(this, R.layout.grid_item,new ArrayList<String>());
	    _logsList.setAdapter(_adaptor);
	    _logsList.setDivider(null);
	    _logsList.setDividerHeight(0);
	    
	    for(int i = 0; i < _logList.size(); i++)
	    {
	    	_adaptor.add(_logList.get(i));
	    }
  }

  /* Get UI elements */
  @Override
  public void initializeUIElements()
  {
	  _clearLogButton = (ImageView)findViewById(R.id.clear_log_button);
  }
  
  /* Add listeners to UI elements */
  @Override
  public void addListenersToUIElements()
  {
	  _clearLogButton.setOnClickListener(this);
  }
  
  /** Get data from DB, newest entries first */
  private void fillAndPrepareData()
  {
	  String userDataRow,name;
	  
	  DatabaseHandler dbHandler = new DatabaseHandler(this);
	  
	  // Cleared first so repeated calls replace the rows instead of appending duplicates.
	  _logList.clear();
	  
      for (Log settingItem : dbHandler.selectAll())
      {
    	  name = settingItem.get_contactName();
    	  userDataRow = settingItem.get_contactPhoneNumber() + ":" + 
    			  		name + ":" + settingItem.get_date() 
    			  		+ ":" + settingItem.get_logType();
    	  
    	  _logList.add(userDataRow); 
    }
      
      // Reverses the selectAll order in place by swapping mirrored pairs; with five rows len is 2,
      // so rows 0 and 4 swap, then 1 and 3, and row 2 stays put.
      int len = _logList.size()/2;
      String temp;
      for(int i = 0; i < len; i++)
      {
    	  temp = _logList.get(i);
    	  _logList.set(i, _logList.get(_logList.size() - i - 1));
    	  _logList.set(_logList.size() - i - 1, temp);
      }

	  dbHandler.releaseResources();
  }
  
  /**
   * Draws each row from its ":" fields: the name, or the phone number when the name is empty, on
   * the first line, the date on the second, and a call or SMS icon.
   */
  private class LogAdapter extends ArrayAdapter<String> 
  {
	    private ArrayList<String> items;

	    public LogAdapter(Context context, int textViewResourceId, ArrayList<String> items) 
	    {
	        super(context, textViewResourceId, items);
	        this.items = items;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	            View v = convertView;
	            // A recycled row view is reused as it is; a new one is inflated only when the list
	            // has none to give back.
	            if (v == null) 
	            {
	                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.grid_item, null);
	            }
	            String[] result = items.get(position).split(":");
	            if (result.length != 0) 
	            {
	            	/* Set first row */
	            	TextView firstRow = (TextView)v.findViewById(R.id.firstRow);
	            	// An empty name leaves an empty field between two colons, for example
	            	// "555::12:30:SMS", so the phone number is shown instead.
	            	if(result[1].equals("")){
	            		firstRow.setText(result[0]);
	            	}
	            	else
	            	{
	            		String name = result[1];
	            		// Names longer than 23 characters are shown cut to their first 20 plus "...",
	            		// so a 30-character name becomes 23 characters and never lengthens the row.
	            		if(name.length() > 23)
	            		{
	            			name = name.substring(0, 20);
	            			name += "...";
	            		}
	            		firstRow.setText(name);
	            	}
	            	
	            	/* Set second row */
	            	TextView secondRow = (TextView)v.findViewById(R.id.secondRow);
	            	secondRow.setText(result[2] + ":" + result[3]);
	            	
	            	/* Set image view */
	            	ImageView image = (ImageView)v.findViewById(R.id.type_image_view);
	            	// Any type other than "CALL" gets the missed-SMS icon.
	            	if(result[4].equals("CALL"))
	            		image.setImageResource(R.drawable.missed_call);
	            	else
	            		image.setImageResource(R.drawable.missed_sms);
	            }
	            
	            return v;
	    }
	}

  @Override
  public void onClick(View v) 
  {
  	// Only the clear-log button is handled; the log is erased only after the "Yes" answer in the
  	// dialog.
  	if(v.getId() == _clearLogButton.getId())
  	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Clear log?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show();

  	}
	  
  }
  
  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
  {
	DatabaseHandler dbHandler;

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			// Removing the adapter empties the list on screen, which brings up the empty view.
			_logsList.setAdapter(null);
			
			dbHandler = new DatabaseHandler(_context);
			_logList = new ArrayList<String>(); 
			_logList.clear();
			// The whole database is erased, not just the rows currently shown.
			dbHandler.eraseDatabase();
			dbHandler.releaseResources();
			
			Toast.makeText(_context, "Incoming calls/sms cleared", Toast.LENGTH_LONG).show();
			
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			//No button clicked
			break;
		}
	}
  };

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id)
{
	// A normal tap opens the context menu: the tapped row is registered and its menu opened at
	// once, with long click turned off on that row.
	registerForContextMenu(view);  
	view.setLongClickable(false); 
	openContextMenu(view);
}

/* Key events */
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) 
{
	// The menu key shows or hides the tab bar shared through Globals.tabHost.
	if(keyCode == KeyEvent.KEYCODE_MENU)
	{
	    if(Globals.tabHost.getTabWidget().getVisibility() == View.GONE)
	    {
	    	Globals.tabHost.getTabWidget().setVisibility(View.VISIBLE);
	    }
	    else
	    	Globals.tabHost.getTabWidget().setVisibility(View.GONE);
	}
	
	if(keyCode == KeyEvent.KEYCODE_BACK)
	{
		onBackPressed();
	}
	
	// Returning true for every key marks all key-up events as handled here.
	return true;
}

}
