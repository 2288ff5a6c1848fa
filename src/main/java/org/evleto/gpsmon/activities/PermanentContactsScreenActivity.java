/*
 * Shows the shared Globals._permanentContactsLists through PermanentInteractiveArrayAdapter, with
 * a checkbox that marks every contact accepted or not. Each time the list may have changed (on
 * create, on resume, after a click), a new adapter wraps the same list so the rows redraw from the
 * current accepted flags. Leaving with the back key asks Globals.permanentContactsManager to
 * update the permanent list after these edits.
 */
package org.evleto.gpsmon.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.Contact;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.PermanentInteractiveArrayAdapter;

public class PermanentContactsScreenActivity extends Activity implements View.OnClickListener {
	
	ListView _contactsListView;
	CheckBox _selectorCheckBox;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.permanent_contacts_view);
		
		_contactsListView = (ListView)findViewById(R.id.perm_contacts_list);
		// Setting the divider to null and its height to 0 removes the row separators; the empty
		// view appears while the list has no entries.
		_contactsListView.setDivider(null);
		 
		_contactsListView.setEmptyView(findViewById(R.id.empty));
		_contactsListView.setDividerHeight(0);
		
		//create the adapter
		ArrayAdapter<Contact> adapter = new PermanentInteractiveArrayAdapter(this, Globals._permanentContactsLists);
		
		//attach the adapter to the list
		_contactsListView.setAdapter(adapter);
		
		initializeUIElements();
		addListenersToUIElements();
		setTextViewFonts();
	
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The update runs after super.onBackPressed has started finishing the activity.
		Globals.permanentContactsManager.updatePermanentContactsList();
	}
	
	/**
	 * The adapter is rebuilt on every resume so changes made elsewhere to the shared list are
	 * shown.
	 */
	public void onResume() {
		super.onResume();
		//create the adapter
		ArrayAdapter<Contact> adapter = new PermanentInteractiveArrayAdapter(this, Globals._permanentContactsLists);
				
		//attach the adapter to the list
		_contactsListView.setAdapter(adapter);		
	}
	
	public void initializeUIElements()
	{
		_selectorCheckBox = (CheckBox)findViewById(R.id.perm_contacts_check_box);
	}
	
	public void addListenersToUIElements()
	{
		_selectorCheckBox.setOnClickListener(this);
	}
	
	/**
	 * After any click the adapter is rebuilt so the rows reflect the changed flags.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == _selectorCheckBox.getId())
		{
			// Every contact takes the checkbox's new state, e.g. checking it marks all of them
			// accepted.
			if(!_selectorCheckBox.isChecked()){
				for(Contact contact : Globals._permanentContactsLists){
					contact.setAccepted(false);
				}
			}else{
				for(Contact contact : Globals._permanentContactsLists){
					contact.setAccepted(true);
				}
			}		
		}
		//create the adapter
		ArrayAdapter<Contact> adapter = new PermanentInteractiveArrayAdapter(this, Globals._permanentContactsLists);
				
		//attach the adapter to the list
		_contactsListView.setAdapter(adapter);		
	}
	
	//set special fonts
	public void setFont(TextView textView, String fontPath, int resourceID){
		
		// The view is looked up again by resourceID, and a new Typeface is created from the assets
		// path on each call.
		TextView tv1 = (TextView) findViewById(resourceID);
		Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
		tv1.setTypeface(font);
	}
	
	private void setTextViewFonts()
	{
		// The empty-list label gets the calibri font loaded from the assets folder.
		setFont((TextView)findViewById(R.id.empty), "fonts/calibri.ttf", R.id.empty);
	}
}
