/*
 * Lists the user's saved custom messages from a database and lets them pick one, delete one, or
 * erase them all. Each refresh follows the same steps: fillAndPrepareData reloads
 * _customMessagesList from the database in reversed order, and a new CustomMessagesAdapter is then
 * filled from that list in the same order. Because the two share one order, a row's position is
 * also its index into _customMessagesList, which the context menu relies on. Tapping a row opens a
 * context menu; choosing a message stores it in shared preferences and closes the screen, while
 * removing or erasing rewrites the database and runs the refresh again.
 */
package org.evleto.gpsmon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.CustomMessage;
import org.evleto.gpsmon.modules.CustomMessagesDatabaseHandler;

public class CustomMessagesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	 /**
	  * The application context, used by the erase dialog's listener when it opens the database
	  * handler and builds the adapter.
	  */
	 Context _context;
	 
	 //Listview
	 private ListView _customMessagesListView;
	 //Custom Messages specified by the user
	 ArrayList<String> _customMessagesList;
	
	 //BUTTONS
	 ImageView _clearCustomMessagesButton;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_messages_activity );
        
        initializeUIElements();	
        addListenersToUIElements();
        setTextViewFonts();
        // initializeUIElements and addListenersToUIElements only work after setContentView,
        // because they look up the button in the inflated layout.
        _context= getApplicationContext();
        
        _customMessagesListView= (ListView)findViewById(R.id.cm_list);
        View empty = findViewById(R.id.empty);
        _customMessagesListView.setEmptyView(empty);
        
        _customMessagesList= new ArrayList<String>();
        
        _customMessagesListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() 
        {
	        public void onCreateContextMenu(ContextMenu conMenu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	        {
	               // The item ids are the two constants handled in onContextItemSelected; both
	               // items have order 1, so they appear in the order they are added.
	               conMenu.add(0, CONTEXTMENU_SELECT_ITEM, 1, "Select message" );
	               conMenu.add(0, CONTEXTMENU_REMOVE_ITEM, 1, "Remove message" );
	        }
        });
        
        _customMessagesListView.setOnItemClickListener(this);
        
        fillAndPrepareData();
       
        // The adapter starts with an empty list, and ArrayAdapter.add appends to that same list,
        // which getView then reads through items.
        _adaptor = new CustomMessagesAdapter(this, R.layout.custom_message_grid_item,
				new ArrayList<String>());
		_customMessagesListView.setAdapter(_adaptor);
		
		_customMessagesListView.setDivider(null);
		_customMessagesListView.setDividerHeight(0);
		for (int index = 0; index < _customMessagesList.size(); index++)
		{
			_adaptor.add(_customMessagesList.get(index));
		}
	}
	
	/**
	 * Menu item ids: select stores the message as the chosen custom message, remove deletes it
	 * from the database.
	 */
	protected static final int CONTEXTMENU_SELECT_ITEM = 0;
    protected static final int CONTEXTMENU_REMOVE_ITEM = 1;
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) 
	{
		AdapterView.AdapterContextMenuInfo info =
	            (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
	    // position is the row's adapter position, and it equals the index into _customMessagesList
	    // because the adapter was filled from that list in order.
	    int index = info.position;
	    
	    
	    String message = _customMessagesList.get(index);
	    
	    switch ( aItem.getItemId() )
	    {
	        case CONTEXTMENU_SELECT_ITEM:
	        {
	           // commit writes synchronously, so the value is stored before
	           // finish closes the screen.
	           SharedPreferences settings = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
			   SharedPreferences.Editor editor = settings.edit();
			   editor.putString(AppSettings.CUSTOM_MESSAGE, message);
			   editor.commit();
			   
			   Toast.makeText(this, "Custom message has been set!", Toast.LENGTH_SHORT).show();
			   
			   // Closes the screen right after the value is saved, so the remaining menu code does
			   // not run for this screen.
			   this.finish();
	        }
	        break;
	        case CONTEXTMENU_REMOVE_ITEM:
	        {
	        	// Deletes by message text, then reloads and rebuilds the list so the row
	        	// disappears.
	        	CustomMessagesDatabaseHandler dbHandler= new CustomMessagesDatabaseHandler(this);
	            dbHandler.deleteRecord(message);
	            dbHandler.releaseResources();
                
                fillAndPrepareData();
                
                _adaptor = new CustomMessagesAdapter(this, R.layout.custom_message_grid_item,
        				new ArrayList<String>());
		        _customMessagesListView.setAdapter(_adaptor);

		        for (int i = 0; i < _customMessagesList.size(); i++)
				{
					_adaptor.add(_customMessagesList.get(i));
				}
	        }
	        break;
	    }
	    
		// Returning true marks the menu choice as handled.
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Reloads every time the screen returns to the front, so database changes made elsewhere
        // are shown.
        fillAndPrepareData();
               
        _adaptor = new CustomMessagesAdapter(this, R.layout.custom_message_grid_item,
				new ArrayList<String>());
		_customMessagesListView.setAdapter(_adaptor);
		
		for (int i = 0; i < _customMessagesList.size(); i++)
		{
			_adaptor.add(_customMessagesList.get(i));
		}
		
	}
	
	public void initializeUIElements()
	{
		_clearCustomMessagesButton= (ImageView)findViewById(R.id.clear_custom_messages_button);
	}
	
	public void addListenersToUIElements()
	{		
		_clearCustomMessagesButton.setOnClickListener(this);
	}

	//Fills the data from the database to the private variable
	private void fillAndPrepareData()
	{
		CustomMessagesDatabaseHandler cmHandler= new CustomMessagesDatabaseHandler(this);
		// Emptied first so that each reload replaces the list instead of adding to it.
		_customMessagesList.clear();
		
        for (CustomMessage cm : cmHandler.selectAll())
        {
        	_customMessagesList.add(cm.get_customMessage());
        }
        
        //Reverse the list
        for (int i=0; i<_customMessagesList.size()/2; i++) 
        {
        	// Swaps the ends inward to reverse the list in place; for example, [a, b, c] runs one
        	// swap, i = 0 with index 2, and becomes [c, b, a]; with an odd size the middle item
        	// stays put, and an empty list skips the loop.
        	String temp = _customMessagesList.get(i);
        	_customMessagesList.set(i, _customMessagesList.get(_customMessagesList.size()-i-1));
        	_customMessagesList.set(_customMessagesList.size()-i-1, temp);
        }
        
        // The handler is released only after selectAll's results have been copied into the list.
        cmHandler.releaseResources();
	}
	
	/**
	 * Listener for the erase dialog: Yes wipes the database and rebuilds the list, No does
	 * nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	{	    
		@Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	        switch (which)
	        {
                case DialogInterface.BUTTON_POSITIVE:
	                //Yes button clicked
	            	 _customMessagesListView.setAdapter(null);
	            	
	            	 // _context is used because this runs inside an anonymous listener, where this
	            	 // is the listener and not the activity.
	            	 CustomMessagesDatabaseHandler dbHandler= new CustomMessagesDatabaseHandler(_context);
	                
	                 _customMessagesList.clear();
	                 
	                 dbHandler.eraseDatabase();
	                 dbHandler.releaseResources();
	                 
	                 // The list is reloaded from the database after the erase, so the screen shows
	                 // what is actually left in it.
	                 fillAndPrepareData();
                     
	                 _adaptor = new CustomMessagesAdapter(_context, R.layout.custom_message_grid_item,
	       				new ArrayList<String>());
	        		_customMessagesListView.setAdapter(_adaptor);
	        		
	        		for (int i = 0; i < _customMessagesList.size(); i++)
	        		{
	        			_adaptor.add(_customMessagesList.get(i));
	        		}
	                
	                break;

                case DialogInterface.BUTTON_NEGATIVE:
	                //No button clicked
	                break;
	        }
	    }
	};

	private CustomMessagesAdapter _adaptor;
	/**
	 * Draws each message into a custom_message_grid_item row, using its cm_description text view.
	 */
	private class CustomMessagesAdapter extends ArrayAdapter<String> 
	{ 
		private ArrayList<String> items; 
		public CustomMessagesAdapter(Context context, int textViewResourceId, 
				ArrayList<String> items) 
		{ 
			super(context, textViewResourceId, items); this.items = items; 
		}
			
		@Override public View getView(int position, View convertView, ViewGroup
				parent) 
		{ 
			// A recycled row view is reused when one is given; otherwise a new one is inflated
			// from the row layout.
			View v =
				convertView; if (v == null) { 
					LayoutInflater vi =
					(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); v =
					vi.inflate(R.layout.custom_message_grid_item, null); } 
			
			// The split result only decides whether the text is set; the row shows the whole
			// entry. For example, "".split(":") gives one empty element, so the check passes and
			// the placeholder is shown.
			String result[]=items.get(position).split(":");
			
			if (result.length != 0) 
			{ 
				TextView secondRow=(TextView) v.findViewById(R.id.cm_description);
				secondRow.setText((items.get(position).equals("") ? "Missing custom message" : items.get(position))+"\n"); 
			}
			return v;
		}  
	}
	
	@Override
	public void onClick(View v) {
		// Only the clear button is given this listener, and the erase runs only after the user
		// answers Yes in the dialog.
		if(v.getId()==_clearCustomMessagesButton.getId())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Erase custom messages?").setPositiveButton("Yes", dialogClickListener)
		        .setNegativeButton("No", dialogClickListener).show();
		}
	}
	
	public void setFont(TextView textView, String fontPath, int resourceID)
	{
		TextView v=(TextView)findViewById(resourceID);
		Typeface font =  Typeface.createFromAsset(this.getAssets(),fontPath);
		v.setTypeface(font);
	}
	private void setTextViewFonts()
	{
		setFont((TextView) findViewById(R.id.empty),
					"fonts/calibri.ttf", R.id.empty);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Opens the context menu on a plain tap by registering the tapped row and opening its menu
		// at once; long-clicking is switched off on that row.
		this.registerForContextMenu(view);
    	view.setLongClickable(false);
    	this.openContextMenu(view);
	}
}
