/*
 * Lets the user edit the auto-reply text stored under AppSettings.CUSTOM_MESSAGE, insert
 * placeholder tags at the cursor, switch two reply flags, preview the parsed message and save it
 * to the custom messages database. One onClick handler serves every registered view and picks its
 * branch by view id. While a preview is shown, _isInPreviewMode is true and _tempCustomMessage
 * holds the unparsed text. onPause, the save dialog and a tap on the field use that raw text
 * rather than the preview. onCreate must find the views before it adds listeners or loads settings
 * into them.
 */
package org.evleto.gpsmon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.CustomMessage;
import org.evleto.gpsmon.modules.CustomMessageParser;
import org.evleto.gpsmon.modules.CustomMessagesDatabaseHandler;
import org.evleto.gpsmon.modules.Globals;

public class ReplySettingsScreenActivity extends TabbedActivity implements
		View.OnClickListener {

	Button _insertGPSButton;
	Button _insertSignalButton;
	Button _insertBatteryButton;
	Button _insertLocationButton;
	Button _insertHeadingButton;
	Button _selectContactsButton;

	EditText _customMessageEditText;

	ImageView _saveCustomMessageImageView;
	ImageView _previewCustomMessageImageView;
	ImageView _deleteCustomMessageImageView;
	ImageView _openCustomMessageImageView;

	TextView _messageLengthTextField;
	/**
	 * Unparsed message text, taken just before a preview replaces the field's contents; it is put
	 * back when the user taps the field and is stored on pause.
	 */
	String _tempCustomMessage;

	/**
	 * True from a preview click until the next tap on the text field; onResume resets it to false.
	 */
	Boolean _isInPreviewMode = false;
	
	CheckBox _smsEnabledResponse;
	CheckBox _unknownEnabledResponse;

	/**
	 * Only onCreate writes through this field; onPause and onClick each declare their own local
	 * editor.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences settings;
	
	Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_setting);
		context = this;
		// The views must exist before listeners are attached and before settings are loaded into
		// them.
		initializeUIElements();
		addListenersToUIElements();
		
		// Loading Settings
		settings = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);

		_customMessageEditText.setText(settings.getString(
				AppSettings.CUSTOM_MESSAGE, ""));
		_tempCustomMessage = settings.getString(AppSettings.CUSTOM_MESSAGE, "");
		
		_smsEnabledResponse.setChecked(settings.getBoolean("ACCEPT_SMS", false));
		_unknownEnabledResponse.setChecked(settings.getBoolean("ACCEPT_UNKNOWN", false));

		editor = settings.edit();
		
		// The introduction dialog appears once: the flag is committed right after the dialog is
		// shown, so later launches skip it.
		if (!settings.getBoolean("INFO_LOG_DISPLAYED", false)){
			AlertDialog.Builder alertbox = new AlertDialog.Builder(
					this);
			alertbox.setMessage(Globals.REPLY_WELCOME_MESSAGE);
			alertbox.setTitle("Introduction");
			alertbox.setIcon(R.drawable.info);
			alertbox.setNeutralButton("Understood", 
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			alertbox.show();
			
			editor.putBoolean("INFO_LOG_DISPLAYED", true);
			editor.commit();
		}
		
		// Portrait mode support
		if (Globals._deviceOrientation == Configuration.ORIENTATION_PORTRAIT)
			Globals.tabHost.getTabWidget().setVisibility(View.GONE);
	}

	/**
	 * Leaves any preview and reloads the text that onPause stored, which is the raw text even if
	 * the user left during a preview.
	 */
	public void onResume() {
		super.onResume();

		_customMessageEditText.setEnabled(true);
		_customMessageEditText.setCursorVisible(true);

		_isInPreviewMode = false;
		_messageLengthTextField.setText("");

		_customMessageEditText.setText(settings.getString(
				AppSettings.CUSTOM_MESSAGE, ""));
		_tempCustomMessage = settings.getString(AppSettings.CUSTOM_MESSAGE, "");
	}

	public void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = settings.edit();

		// if in preview mode, save the original message, not the preview text
		if (_isInPreviewMode)
			editor.putString(AppSettings.CUSTOM_MESSAGE, _tempCustomMessage);
		else {
			editor.putString(AppSettings.CUSTOM_MESSAGE, _customMessageEditText
					.getText().toString());
		}

		editor.commit();
	}

	@Override
	public void onClick(View v) {

		// Tag buttons insert at the start of the selection, so selected text is not replaced and
		// the tag goes in front of it.
		int start = _customMessageEditText.getSelectionStart();

		// These checks are separate ifs, not else-ifs; each one compares the clicked view's id, so
		// only the matching branch acts.
		if (v.getId() == _insertGPSButton.getId()) {
			// The trailing space separates the tag from the next tag or word the user types.
			String tag = "/gps/ ";
			_customMessageEditText.getText().insert(start, tag);
		}

		if (v.getId() == _insertSignalButton.getId()) {
			String tag = "/sig/ ";
			_customMessageEditText.getText().insert(start, tag);
		}

		if (v.getId() == _insertBatteryButton.getId()) {
			String tag = "/bat/ ";
			_customMessageEditText.getText().insert(start, tag);
		}

		if (v.getId() == _insertLocationButton.getId()) {
			String tag = "/loc/ ";
			_customMessageEditText.getText().insert(start, tag);
		}

		if (v.getId() == _insertHeadingButton.getId()) {
			String tag = "/head/ ";
			_customMessageEditText.getText().insert(start, tag);
		}

		if (v.getId() == _selectContactsButton.getId()) {
			Intent contactsIntent = new Intent(this,
					PermanentContactsScreenActivity.class);
			startActivity(contactsIntent);
		}

		// By the time onClick runs, the checkbox has already toggled, so isChecked() is the new
		// state; it is committed at once, apart from the message save in onPause.
		if (v.getId() == _smsEnabledResponse.getId()){
			SharedPreferences settings = getSharedPreferences(
					AppSettings.SETTINGS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putBoolean("ACCEPT_SMS", 
					_smsEnabledResponse.isChecked());
			
			editor.commit();
		}
		
		if (v.getId() == _unknownEnabledResponse.getId()){
			SharedPreferences settings = getSharedPreferences(
					AppSettings.SETTINGS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putBoolean("ACCEPT_UNKNOWN", 
					_unknownEnabledResponse.isChecked());
			
			editor.commit();
		}
		/**
		 * * Custom Message Control Icons ***
		 */

		if (v.getId() == _deleteCustomMessageImageView.getId()) {
			// Clearing is refused during preview because the field then shows parsed text, not the
			// message; with an empty field, no dialog appears.
			if (!_isInPreviewMode) {
				if (_customMessageEditText.getText().toString().length() > 0)
					new AlertDialog.Builder(ReplySettingsScreenActivity.this)
							.setMessage("Clear custom message?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();
			} else {
				Toast.makeText(ReplySettingsScreenActivity.this,
						"Cannot clear message while in preview mode!",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (v.getId() == _previewCustomMessageImageView.getId()) {
			if (!_isInPreviewMode) {
				// The raw text is stashed here because the field is about to be overwritten with
				// the parsed version.
				_tempCustomMessage = _customMessageEditText.getText()
						.toString();
				CustomMessageParser parser = new CustomMessageParser(this);

				// Committing here means the stored message is the raw text while the preview is on
				// screen.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(AppSettings.CUSTOM_MESSAGE, _tempCustomMessage);
				editor.commit();

				// The parser is called twice: once to measure the plain text of the HTML result,
				// once to show it in the field.
				String decodedMessage = parser.getParsedMessageHtml("")
						.toString();
				_customMessageEditText.setText(parser.getParsedMessageHtml(""));

				if (decodedMessage.length() > 0) {
					// Splits the length into 160-character SMS parts. At 161 characters, fullSMS =
					// 160/160 = 1 and partSMS = 161 - 160 = 1, so it shows "1/160 (2 SMS)". At 160
					// characters, fullSMS = 159/160 = 0 and it shows "160/160 (1 SMS)". The -1
					// keeps an exact multiple in the lower count.
					int fullSMS = (decodedMessage.length() - 1)
							/ 160;
					int partSMS = decodedMessage.length() - fullSMS
							* 160;
					_messageLengthTextField.setText(partSMS + "/160 ("
							+ (fullSMS + 1) + " SMS)");
				} else {
					_messageLengthTextField.setText("0/160 (0 SMS)");
				}

				// The flag is still false at this point, so the cursor is hidden; the flag is set
				// only afterwards.
				_customMessageEditText.setCursorVisible(_isInPreviewMode);
				_isInPreviewMode = true;
			}
		}

		// The dialog's listener decides whether the raw text or the field's text is saved.
		if (v.getId() == _saveCustomMessageImageView.getId()) {
			new AlertDialog.Builder(ReplySettingsScreenActivity.this)
					.setMessage("Save custom message?")
					.setPositiveButton("Yes", saveClickListener)
					.setNegativeButton("No", saveClickListener).show();
		}

		if (v.getId() == _openCustomMessageImageView.getId()) {
			Intent customMessagesIntent = new Intent(this,
					CustomMessagesActivity.class);
			startActivity(customMessagesIntent);
		}

		// A tap on the field during preview restores the raw text, puts the cursor at its end and
		// leaves preview mode.
		if (v.getId() == _customMessageEditText.getId()) {

			if (_isInPreviewMode) {
				_customMessageEditText.setText(_tempCustomMessage);
				_messageLengthTextField.setText("");
				_customMessageEditText.setEnabled(true);
				_customMessageEditText.setSelection(_customMessageEditText
						.getText().length());
				// The flag is still true here, so the cursor becomes visible again before the flag
				// is cleared.
				_customMessageEditText.setCursorVisible(_isInPreviewMode);
				_isInPreviewMode = false;
			}

		}
	}

	/**
	 * Must run after setContentView; every later method uses these fields.
	 */
	public void initializeUIElements() {

		_customMessageEditText = (EditText) findViewById(R.id.custom_message_text);
		_messageLengthTextField = (TextView) findViewById(R.id.message_length);

		_insertGPSButton = (Button) findViewById(R.id.gps_selector);
		_insertSignalButton = (Button) findViewById(R.id.signal_selector);
		_insertBatteryButton = (Button) findViewById(R.id.battery_selector);
		_insertLocationButton = (Button) findViewById(R.id.location_selector);
		_insertHeadingButton = (Button) findViewById(R.id.heading_selector);
		_selectContactsButton = (Button) findViewById(R.id.select_contacts_reply);

		_smsEnabledResponse = (CheckBox)findViewById(R.id.sms_enabled_response);
		_unknownEnabledResponse = (CheckBox)findViewById(R.id.unknown_enabled_response);
		
		_saveCustomMessageImageView = (ImageView) findViewById(R.id.save_custom_message_image_view);
		_previewCustomMessageImageView = (ImageView) findViewById(R.id.preview_custom_message_image_view);
		_deleteCustomMessageImageView = (ImageView) findViewById(R.id.delete_custom_message_image_view);
		_openCustomMessageImageView = (ImageView) findViewById(R.id.open_custom_message_image_view);
	}

	public void addListenersToUIElements() {

		_insertGPSButton.setOnClickListener(this);
		_insertSignalButton.setOnClickListener(this);
		_insertBatteryButton.setOnClickListener(this);
		_insertLocationButton.setOnClickListener(this);
		_insertHeadingButton.setOnClickListener(this);
		_selectContactsButton.setOnClickListener(this);

		_smsEnabledResponse.setOnClickListener(this);
		_unknownEnabledResponse.setOnClickListener(this);
		
		_saveCustomMessageImageView.setOnClickListener(this);
		_previewCustomMessageImageView.setOnClickListener(this);
		_deleteCustomMessageImageView.setOnClickListener(this);
		_openCustomMessageImageView.setOnClickListener(this);

		// Clicks on the text field are the way out of preview mode.
		_customMessageEditText.setOnClickListener(this);
	}

	// "Clear custom message?" dialog: clears the message on yes
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Clears only the field; the empty text reaches preferences in onPause.
				_customMessageEditText.setText("");
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Do nothing
				break;
			}
		}
	};

	/**
	 * On Save Message dialog (yes)
	 */

	DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				String messageToSave = null;
				// During preview, the field holds parsed text, so the stashed raw text is saved
				// instead.
				if (_isInPreviewMode == true)
					messageToSave = _tempCustomMessage;
				else
					messageToSave = _customMessageEditText.getText().toString();

				// A new handler is opened for each save and released right after the insert.
				CustomMessagesDatabaseHandler dbHandler = new CustomMessagesDatabaseHandler(
						context);
				
				CustomMessage message = new CustomMessage(messageToSave);

				dbHandler.insert(message);
				dbHandler.releaseResources();

				Toast.makeText(context, "Message saved!", Toast.LENGTH_LONG)
						.show();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Do nothing
				break;
			}
		}
	};

	/**
	 * Menu toggles the tab bar, which onCreate hides in portrait. Back runs onBackPressed, which
	 * in TabbedActivity switches to the first tab. Every key returns true, so all key-up events
	 * are consumed here.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (Globals.tabHost.getTabWidget().getVisibility() == View.GONE)
				Globals.tabHost.getTabWidget().setVisibility(View.VISIBLE);
			else
				Globals.tabHost.getTabWidget().setVisibility(View.GONE);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}
}
