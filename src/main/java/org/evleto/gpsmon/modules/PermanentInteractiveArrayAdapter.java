package org.evleto.gpsmon.modules;

import android.app.Activity;

import java.util.List;

/**
 * The rows of the contacts that the auto-reply answers; they work as InteractiveArrayAdapter's.
 */
public class PermanentInteractiveArrayAdapter extends InteractiveArrayAdapter
{
	public PermanentInteractiveArrayAdapter(Activity context, List<Contact> contacts)
	{
		super(context, contacts);
	}
}
