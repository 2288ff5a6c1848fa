package org.evleto.gpsmon.modules;

import android.content.Context;
import android.content.SharedPreferences;

/*PermanentContactsListManager*
 * 
 * This class implements a learning system for the contacts list
 * storing on the phone info about the preferred contacts 
 *  
 * */
public class PermanentContactsListManager 
{
	private Context _context;
	private static PermanentContactsListManager _contactsManager =  null;
	
	/*newInstance(Context context)*
 	 * 
 	 *static method returning a PermanentContactsListManager instance
 	 * */ 
	public static PermanentContactsListManager newInstance(Context context)
	{
		// Returns the stored instance when one is set; otherwise a new manager is built.
		if (_contactsManager != null) 
		{
			return _contactsManager;
		}
		return new PermanentContactsListManager(context);
	}
	
	/*PermanentContactsListManager(Context context)*
 	 * 
 	 *constructor for the PermanentContactsListManager class
 	 * */ 
	public PermanentContactsListManager(Context context)
	{
		_context = context;
		
		//reset perm contacts list
		for (int i=0;i<Globals._permanentContactsLists.size(); i++)
		{
			Globals._permanentContactsLists.get(i).setAccepted(false);
		}
		
		//update contacts list
		updateContactsList();
	}
	
	
	/*updateContactsList()*
 	 * 
 	 *(re)creates the contact list from the shared preferences
 	 * */ 
	public void updateContactsList()
	{
		SharedPreferences settings = _context.getSharedPreferences(AppSettings.SETTINGS_NAME, Context.MODE_PRIVATE);
		// Ids are kept as one string joined by "-", e.g. "12-45-7". An id containing "-" would be
		// split apart when read back.
		String preference = settings.getString("PERMANENT_IDS", "");
		String[] permanentIds = preference.split("-");
		if (permanentIds.length > 0)
		{
			for (int i=0; i<permanentIds.length; i++)
			{
				for(int y=0; y<Globals._permanentContactsLists.size(); y++)
				{
					// The id is matched as an exact string, so getContactId must be non-null.
					if (Globals._permanentContactsLists.get(y).getContactId().equals(permanentIds[i])==true)
					{
						Globals._permanentContactsLists.get(y).setAccepted(true);
					}	
				}
			}	
		}
	}
	
	/*updatePermanentContactsList()*
	 * 
	 *update the preferences once a toggle value is changed and makes updates
	 * the permanent store on preferences.
	 * */ 
	public void updatePermanentContactsList()
	{
		SharedPreferences settings = _context.getSharedPreferences(AppSettings.SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    String tempString = "";
	    
	    for (Contact contact: Globals._permanentContactsLists)
	    {
	    	if(contact.isAccepted()==true)
	    	{
	    		tempString = tempString + contact.getContactId() + "-";
	    	}	
	    }
	    // Strips the trailing separator, e.g. "12-45-" -> "12-45". With no accepted contacts an
	    // empty string is stored.
	    if (tempString.equals("")==false) tempString = tempString.substring(0, tempString.length()-1);
	    editor.putString("PERMANENT_IDS", tempString);
	    // commit writes synchronously before returning.
	    editor.commit();
	}
	
}
