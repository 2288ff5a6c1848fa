package org.evleto.gpsmon.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Contact;
import org.evleto.gpsmon.modules.ContactsManager;
import org.evleto.gpsmon.modules.CustomMessage;
import org.evleto.gpsmon.modules.CustomMessagesDatabaseHandler;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.PermanentContactsListManager;

/**
 * Shows the splash for SPLASHTIME, then starts MainMenuActivity. Before that it loads settings and
 * contacts into Globals.
 */
public class SplashScreenActivity extends Activity {
	private static final int STOPSPLASH = 0;

	//time duration in millisecond for which your splash screen should visible to user
	private static final long SPLASHTIME = 3000;
	Message msg;
	// handler for splash screen
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				//Starting main activity of your App
				Intent myIntent = new Intent(SplashScreenActivity.this,
						MainMenuActivity.class);
				SplashScreenActivity.this.startActivity(myIntent);
				SplashScreenActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//setting the view before the main activity, here the splashscreen.xml is the layout file for splash screen
		setContentView(R.layout.splashscreen);
		msg = new Message();
		
		// loading and saving data from system, also handle custom message support
		firstTimeDataGatheringAndContentLoading();
		
		//loading contacts lists
		ContactsManager manager = ContactsManager.newInstance(getBaseContext());
		Globals._tempContacts = manager.getAllPhoneContacts();
		
		Globals._permanentContactsLists = new ArrayList<Contact>();
		
		// The permanent list gets one Contact.newContact result per phone contact, in the same
		// order as _tempContacts.
		for (Contact contact: Globals._tempContacts){
			Globals._permanentContactsLists.add(Contact.newContact(contact));
		}
		
		Globals.permanentContactsManager = PermanentContactsListManager.newInstance(this);
		
		//Generating a message which will send to Handler with what= STOPSPLASH
		msg.what = STOPSPLASH;

		// Sending the message with delay SPLASHTIME in milliseconds
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}
	
	public void onResume(){
			super.onResume();
		
			// onCreate has already sent one on the first start; only one may open the main menu
			splashHandler.removeMessages(STOPSPLASH);
			//Generating a message which will send to Handler with what= STOPSPLASH
			Message msg = new Message();
			msg.what = STOPSPLASH;

			// Sending the message with delay SPLASHTIME in milliseconds
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	public void onDestroy() {
		super.onDestroy();
		//releasing the message and handler references
		msg = null;
		splashHandler = null;
	}
	
	public void onPause(){
		super.onPause();
		
		// a splash left before its time opens nothing; onResume sends a new message
		splashHandler.removeMessages(STOPSPLASH);
		//releasing the message reference
		msg = null;
	}
	
	private void firstTimeDataGatheringAndContentLoading (){
		
		SharedPreferences settings = getSharedPreferences(AppSettings.SETTINGS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		boolean firstTime = settings.getBoolean(
				"FIRST_TIME_LOADING_CUSTOM_MESSAGES", true);

		// Falls back to 300000 and 0 when these values have never been stored.
		Globals.TRACKING_LOG_UPDATE_INTERVAL = 
				settings.getInt("TRACKING_LOG_UPDATE_INTERVAL", 300000);
		
		Globals._units = 
				settings.getInt("UNITS", 0);
		
		String ANDROID_ID = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		
		editor.putString(AppSettings.DEVICE_ID, ANDROID_ID);
		
		AccountManager accountManager = AccountManager
				.get(this);
		
		// Each match overwrites the last, so the final account containing "@gmail.com" wins. With
		// no match, any earlier stored name stays.
		for (Account acc : accountManager
				.getAccounts()) {

			if (acc.name.contains("@gmail.com"))
				editor.putString(
						AppSettings.MAIL_ACCOUNT_NAME,
						acc.name);

		}

		// On first run only, five sample messages using the reply tags are inserted. Clearing the
		// flag stops them being inserted again.
		if (firstTime) {

			CustomMessagesDatabaseHandler dbHandler = new CustomMessagesDatabaseHandler(
					this);

			CustomMessage message = new CustomMessage(
					"I will be going rafting. Here is my current position: /gps/. I have /bat/ battery and /sig/ signal. I am heading /head/. Send help if I do not respond in 24 hours.");

			dbHandler.insert(message);

			message = new CustomMessage(
					"Hi /name/, I'm currently driving. I'll response when I can.");

			dbHandler.insert(message);

			message = new CustomMessage(
					"I'm currently in a meeting. My signal is /sig/ and I have /bat/ battery left.");

			dbHandler.insert(message);

			message = new CustomMessage(
					"Hi, I am near /loc/ (/gps/) heading home (/head/). I have /sig/ signal and /bat/ battery left.");

			dbHandler.insert(message);

			message = new CustomMessage(
					"I am playing football, talk to you later. (Battery /bat/, Signal /sig/)");

			dbHandler.insert(message);

			dbHandler.releaseResources();

			editor.putBoolean(
					"FIRST_TIME_LOADING_CUSTOM_MESSAGES", false);
			
			// mkdir's result is ignored; it returns false if the folder already exists.
			File file = new File(Environment.getExternalStorageDirectory()+"/gpsmon");
			file.mkdir();
			
		}
		// A single commit writes the device id, the account name and the first-run flag together.
		editor.commit();
	}

}
