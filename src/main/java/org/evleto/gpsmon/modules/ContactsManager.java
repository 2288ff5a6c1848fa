/*
 * Reads the device's contacts through the ContactsContract provider, keeps those that have a phone
 * number, collects each one's numbers, and sorts the result by name ignoring case. newInstance
 * hands out one shared instance built with the first context it gets; later contexts are ignored.
 */
package org.evleto.gpsmon.modules;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsManager 
{		
	private ArrayList<Contact> _phoneContacts;
	private ArrayList<Contact> _acceptedContacts;
	private static ContactsManager _contactsManager;
	private Context _context;
	
	public static ContactsManager newInstance(Context context)
	{
		return (_contactsManager != null)? _contactsManager : (_contactsManager = new ContactsManager(context));
	}
	
	public ContactsManager(Context context)
	{
		_context = context;
		_phoneContacts = new ArrayList<Contact>();
		_acceptedContacts = new ArrayList<Contact>();
		
	}
	
	public ArrayList<Contact> getAllPhoneContacts()
	{
		// Each call clears and refills the same list object, so a list returned earlier changes
		// too.
		_phoneContacts.clear();
		fillInPhoneContacts();
		return _phoneContacts;
	}
	
	public ArrayList<Contact> getAcceptedPhoneContacts()
	{
		return _acceptedContacts;
	}
	
    private String putData(String data)
    {
    	// A null value from the cursor becomes an empty string.
    	return (data == null || data == "")? "" : data;	
    }
 
    /**
     * Bubble sort: passes repeat until one makes no swap, comparing lower-cased names, so "bob"
     * before "Alice" swaps because "bob" sorts after "alice". Names come through getContactName,
     * so empty ones sort as "missing contact name".
     */
    private void sortContactsAlphabetically()
    {
    	boolean flag=true;
        while(flag){
            flag=false;
            for(int j=0;j<_phoneContacts.size()-1;j++)
            {
                if(_phoneContacts.get(j).getContactName().
                		toLowerCase().compareTo(_phoneContacts.get(j+1).getContactName().toLowerCase()) > 0)
                {
                    Contact temp=_phoneContacts.get(j);
                    _phoneContacts.set(j, _phoneContacts.get(j+1));
                    _phoneContacts.set(j+1, temp);
                    flag=true;
                } 
            }
        }
    }
    
    
    private void fillInPhoneContacts()
    {
		ContentResolver cr = _context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
		                null, null, null, null);
		if (cur.getCount() > 0) 
		{
		    while (cur.moveToNext()) 
		    {
		    	String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
		        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		        // HAS_PHONE_NUMBER comes back as a numeric string; only contacts with a value
		        // above 0 get a second query for their phone rows, matched on CONTACT_ID.
		        if (Integer.parseInt(cur.getString(
		                cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
		        {
		        	Contact newContact = new Contact(putData(name));
		        	newContact.setContactId(putData(id));
		            Cursor pCur = cr.query(
		            		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		                    null, 
		                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
		                    new String[]{id}, null);
		            while (pCur.moveToNext()) 
		            {
		        		String phone_number = pCur.getString(
		                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		        		newContact.addNumberToContact(putData(phone_number));
		            }
		            pCur.close();
		            _phoneContacts.add(newContact);

		        }
		    }
		}
		cur.close();
		// Sorting runs after both cursors are closed, over the whole refilled list.
		sortContactsAlphabetically();
    }	
}
