/*
 * STAND-IN for the device's contacts provider (the address book), which the app only reads. It
 * holds a few sample contacts with phone numbers and answers ContactsManager's two queries: the
 * contacts, and the phone numbers of one contact (Phone.CONTACT_ID = ?). The start command and the
 * tests register it under ContactsContract.AUTHORITY.
 */
package org.evleto.gpsmon.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class SampleContactsProvider extends ReadOnlyProvider
{
	/** id, display name, phone number (null: none) */
	public static final String[][] CONTACTS = {
		{ "1", "Ana Popescu", "+40721000001" },
		{ "2", "Mihai Ionescu", "+40721000002" },
		{ "3", "Elena Dumitru", "+40721000003" },
		{ "4", "Radu Stan", null },
	};

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if (uri.equals(Phone.CONTENT_URI))
		{
			MatrixCursor phones = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			for (String[] contact : CONTACTS)
				if (contact[2] != null && (selectionArgs == null || contact[0].equals(selectionArgs[0])))
					phones.addRow(new Object[] { contact[0], contact[2] });
			return phones;
		}
		MatrixCursor contacts = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
		for (String[] contact : CONTACTS)
			contacts.addRow(new Object[] { contact[0], contact[1], contact[2] == null ? 0 : 1 });
		return contacts;
	}
}
