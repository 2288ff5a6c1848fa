package org.evleto.gpsmon.modules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import org.evleto.gpsmon.R;

/**
 * One row per contact, inflated from contact_list_item: the name in label and a check box that
 * shows and toggles the contact's accepted flag on the shared list itself.
 */
public class InteractiveArrayAdapter extends ArrayAdapter<Contact>
{
	private final Activity _context;

	public InteractiveArrayAdapter(Activity context, List<Contact> contacts)
	{
		super(context, R.layout.contact_list_item, contacts);
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = _context.getLayoutInflater().inflate(R.layout.contact_list_item, null);
			((CheckBox) view.findViewById(R.id.check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					((Contact) buttonView.getTag()).setAccepted(isChecked);
				}
			});
		}
		Contact contact = getItem(position);
		((TextView) view.findViewById(R.id.label)).setText(contact.getContactName());
		// The tag goes first, so that setChecked on a reused row updates this row's contact.
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		check.setTag(contact);
		check.setChecked(contact.isAccepted());
		return view;
	}
}
