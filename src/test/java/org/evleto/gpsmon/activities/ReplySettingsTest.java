/*
 * Exercises the reply settings tab (tab 3). It covers tag insertion, preview and length count,
 * saving a custom message and picking it again from the saved list. It also covers erasing all
 * saved messages, the SMS and unknown-caller checkboxes, and the permanent contact ids stored when
 * leaving the contacts screen.
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.evleto.gpsmon.Device;
import org.evleto.gpsmon.R;
import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Globals;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplySettingsTest
{
	private ReplySettingsScreenActivity reply;
	private SharedPreferences settings;

	@Before
	public void openTab()
	{
		GPSMonHost.launch();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0);
		reply = GPSMonHost.startTab(3);
	}

	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	@Test
	public void tagButtonsPreviewSaveAndChooseASavedMessage()
	{
		EditText message = reply.findViewById(R.id.custom_message_text);
		message.setText("Battery ");
		// The cursor goes to index 8, the end of "Battery ", so the battery tag is inserted there,
		// followed by a space.
		message.setSelection(8);
		reply.findViewById(R.id.battery_selector).performClick();
		assertEquals("Battery /bat/ ", message.getText().toString());

		reply.findViewById(R.id.preview_custom_message_image_view).performClick();
		// Preview replaces /bat/ with 80%, giving 12 characters out of 160, which fits in 1 SMS.
		assertEquals("Battery 80% ", message.getText().toString());
		assertEquals("12/160 (1 SMS)", ((TextView) reply.findViewById(R.id.message_length)).getText().toString());

		reply.findViewById(R.id.save_custom_message_image_view).performClick();
		Device.confirm();
		reply.findViewById(R.id.open_custom_message_image_view).performClick();
		CustomMessagesActivity saved = GPSMonHost.start(shadowOf(reply).getNextStartedActivity());
		ListView list = saved.findViewById(R.id.cm_list);
		// The five sample messages from a first run plus the one just saved.
		assertEquals(6, list.getAdapter().getCount());

		Device.chooseFromContextMenu(list, 1, CustomMessagesActivity.CONTEXTMENU_REMOVE_ITEM);
		assertEquals(5, list.getAdapter().getCount());
		Device.chooseFromContextMenu(list, 0, CustomMessagesActivity.CONTEXTMENU_SELECT_ITEM);
		// Row 0 holds the message just saved, and it is stored with its tag, not with the
		// previewed value.
		assertEquals("Battery /bat/ ", settings.getString(AppSettings.CUSTOM_MESSAGE, ""));
		// Choosing a message also closes the saved messages screen.
		assertTrue(saved.isFinishing());
	}

	@Test
	public void savedMessagesCanAllBeErased()
	{
		reply.findViewById(R.id.open_custom_message_image_view).performClick();
		CustomMessagesActivity saved = GPSMonHost.start(shadowOf(reply).getNextStartedActivity());
		saved.findViewById(R.id.clear_custom_messages_button).performClick();
		Device.confirm();
		assertEquals(0, ((ListView) saved.findViewById(R.id.cm_list)).getAdapter().getCount());
	}

	@Test
	public void replyTogglesAreStored()
	{
		((CheckBox) reply.findViewById(R.id.sms_enabled_response)).performClick();
		((CheckBox) reply.findViewById(R.id.unknown_enabled_response)).performClick();
		assertTrue(settings.getBoolean("ACCEPT_SMS", false));
		assertTrue(settings.getBoolean("ACCEPT_UNKNOWN", false));
	}

	@Test
	public void permanentContactsAreSavedOnBack()
	{
		reply.findViewById(R.id.select_contacts_reply).performClick();
		PermanentContactsScreenActivity contacts = GPSMonHost.start(shadowOf(reply).getNextStartedActivity());
		ListView list = contacts.findViewById(R.id.perm_contacts_list);
		Device.tickContacts(list, 1);
		contacts.onBackPressed();
		// PERMANENT_IDS stores contact ids, not row positions: ticking row 1 stores id 3.
		assertEquals("3", settings.getString("PERMANENT_IDS", ""));

		((CheckBox) contacts.findViewById(R.id.perm_contacts_check_box)).performClick();
		contacts.onBackPressed();
		// With the check box, all three ids are stored, joined by '-', and the contact at index 2
		// becomes accepted.
		assertEquals("1-3-2", settings.getString("PERMANENT_IDS", ""));
		assertTrue(Globals._permanentContactsLists.get(2).isAccepted());
	}
}
