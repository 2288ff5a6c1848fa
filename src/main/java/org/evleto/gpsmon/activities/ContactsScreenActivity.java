/*
 * Shows the shared contact list through an InteractiveArrayAdapter and lets the user clear every
 * contact's accepted flag with one button. The screen edits Globals._tempContacts in place, so any
 * other code reading that list sees the cleared flags. A fresh adapter over the same list is built
 * on create, on resume and after each clear, so the rows always match the list's current state.
 */
package org.evleto.gpsmon.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.Contact;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.InteractiveArrayAdapter;

public class ContactsScreenActivity extends Activity implements View.OnClickListener
{
	 ListView _contactsListView;

	 //BUTTONS
	 ImageView _unselectContactsButton;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // title feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.temp_contacts_view);
        
        _contactsListView= (ListView)findViewById(R.id.temp_contacts_list);
        
        _contactsListView.setDivider(null);

        View empty = findViewById(R.id.empty);
        // While the adapter holds no contacts, the list hides itself and shows the view with id
        // empty instead.
        _contactsListView.setEmptyView(empty);
        _contactsListView.setDividerHeight(0);
        _contactsListView.setFastScrollEnabled(true);
        
        ArrayAdapter<Contact> adaptor = new InteractiveArrayAdapter(this,
        		Globals._tempContacts);

        _contactsListView.setAdapter(adaptor);
        
        initializeUIElements();	
        addListenersToUIElements();
        setTextViewFonts(); 
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Rebuilding the adapter here picks up changes made to the shared list while this screen
        // was in the background.
        ArrayAdapter<Contact> adaptor = new InteractiveArrayAdapter(this,
        		Globals._tempContacts);

        _contactsListView.setAdapter(adaptor);
	}
	
	public void initializeUIElements()
	{
		_unselectContactsButton= (ImageView)findViewById(R.id.unselect_all_button);
	}
	
	public void addListenersToUIElements()
	{		
		_unselectContactsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// The unselect button is the only view given this listener, so the clicked view is not
		// checked.
		for(Contact c: Globals._tempContacts)
		{
			c.setAccepted(false);
		}
		
        // The list is not told that its data changed, so a new adapter is set to redraw the rows
        // with the cleared flags.
        ArrayAdapter<Contact> adaptor = new InteractiveArrayAdapter(this,
        		Globals._tempContacts);

        _contactsListView.setAdapter(adaptor);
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
}
