/*
 * Holds one phone contact: a display name, an id, its phone numbers and an accepted flag.
 * newContact copies the name, id and numbers into a fresh number list with the flag cleared;
 * because it copies through getContactName, an empty name comes across as "Missing contact name".
 */
package org.evleto.gpsmon.modules;

import java.util.ArrayList;

public class Contact 
{
	private String _name;
	private String _id = "";	
	private ArrayList<String> _phoneNumbers;
	private boolean isAccepted = false;

	public Contact(String contactName) 
	{
		_name = contactName;
		_phoneNumbers = new ArrayList<String>();
		_phoneNumbers.clear();
	}

	public static Contact newContact(Contact selectedContact) 
	{
		Contact newContact = new Contact(selectedContact.getContactName());
		newContact.setContactId(selectedContact.getContactId());
		for(String phoneNumber : selectedContact.getContactPhoneNumbers())
		{
			newContact.addNumberToContact(phoneNumber);
		}
		
		newContact.setAccepted(false);
		return newContact;
	}
	
	public String getContactId() {
		return _id;
	}
	
	public void setContactId(String id) {
		_id = id;
	}
	
	public String getContactName() {
		return ("".equals(_name))? "Missing contact name" : _name;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes show up in the contact.
	 */
	public ArrayList<String> getContactPhoneNumbers() {
		return _phoneNumbers;			
	}
	
	public void addNumberToContact(String phoneNumber)
	{
		_phoneNumbers.add(phoneNumber);
	}

	public boolean isAccepted() {
		return isAccepted;
	}

	public void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}
	 
}
