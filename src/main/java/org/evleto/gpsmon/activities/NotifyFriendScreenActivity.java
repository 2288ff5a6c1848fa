/*
 * Lets the user send their composed custom message to chosen contacts by SMS, post it to Facebook,
 * tweet it, or share it by email with a map link to the stored coordinates. Each resume re-reads
 * the message and counts the accepted entries in Globals._tempContacts into number_of_recipients,
 * which gates the SMS confirmation dialog; dialogClickListener then does the sending. Facebook
 * sign-in state lives in the default shared preferences under FACEBOOK_STATUS, read and written by
 * getFacebookStatus and setFacebookStatus, and long clicks sign out. FacebookTask posts
 * FACEBOOK_MSG in the background, shows a progress dialog while it runs, and reports a returned
 * response through errMessage and showError.
 */
package org.evleto.gpsmon.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.facebook.FacebookConnector;
import org.evleto.gpsmon.modules.Contact;
import org.evleto.gpsmon.modules.CustomMessageParser;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.twitter.PrepareRequestTokenActivity;
import org.evleto.gpsmon.twitter.TwitterUtils;

public class NotifyFriendScreenActivity extends TabbedActivity implements View.OnClickListener,
		View.OnLongClickListener {
	
	/**
	 * Passed, together with the permission string, to every FacebookConnector this activity
	 * builds.
	 */
	private static String appId 		 = "YOUR_FACEBOOK_APP_ID";
	private static String FACEBOOK_PERMISION = "publish_stream";
	/**
	 * Set from the parsed message on each Facebook click; FacebookTask reads it when posting.
	 */
	private String FACEBOOK_MSG;
	
	Button _selectContactsButton;
	Button _sendNowButton;
	TextView _selectedContactsNumberTextView;
	ImageView _sendEmailButton;
	TextView _customMessageTextView;
	ImageView _postOnFacebookButton;
	ImageView _postOnTwitterButton;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context _context;
	private String errMessage;
	private FacebookConnector facebookConnector;
	private ProgressDialog postingDialog;
	
	/**
	 * Created while the activity is constructed on the main thread, so a runnable posted to it
	 * from sendTweet's worker thread shows its toast on the UI thread.
	 */
	private final Handler mTwitterHandler = new Handler();
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Tweet sent !",
					Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Refreshed in onResume; while it is zero the send-now button only shows a toast.
	 */
	private int number_of_recipients = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_friend);
		initializeUIElements();
		addListenersToUIElements();
		setTextViewFonts();
		
		// The application context is used for network checks, toasts and the parser inside
		// dialogClickListener.
		_context = getApplicationContext();
		
		CustomMessageParser parser = new CustomMessageParser(this);
		// The message is parsed with an empty name because no recipient is known here; an empty
		// result shows a prompt instead of the HTML-formatted message.
		if(parser.getParsedMessage("").equals(""))
			_customMessageTextView.setText("No custom message to display.\nPlease go to \"Message\" in order to create one.\n\nThank you!");
		else
			_customMessageTextView.setText(parser.getParsedMessageHtml(""));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = prefs.edit();
	    // The introduction dialog appears once: the flag is committed right after show(), so later
	    // creations skip it however the dialog was closed.
	    if (!prefs.getBoolean("INFO_NOTIFY_DISPLAYED", false)) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(Globals.NOTIFY_WELCOME_MESSAGE);
			alertbox.setTitle("Introduction");
			alertbox.setIcon(R.drawable.info);
			alertbox.setNeutralButton("Understood",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			alertbox.show();
			
			editor.putBoolean("INFO_NOTIFY_DISPLAYED", true);
			editor.commit();
		}
	    //hide the tab bar in portrait orientation
	    if(Globals._deviceOrientation == 1)
		{
    		// The menu key in onKeyUp toggles this tab bar back on.
    		Globals.tabHost.getTabWidget().setVisibility(View.GONE); 
		}

	    setFacebookStatus(false);
	    if(getFacebookStatus()){
			facebookConnector = new FacebookConnector(appId, this, getApplicationContext(), new String[] {FACEBOOK_PERMISION});
			setFacebookStatus(true);
	    }

	}
	
	/**
	 * Shows whatever errMessage holds at call time, so the caller must set the field first;
	 * FacebookTask.onPostExecute calls it after a non-null result.
	 */
	private void showError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errMessage)
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	@Override
	public void onResume(){
		super.onResume();
		
		//update custom message
		CustomMessageParser parser = new CustomMessageParser(this);
		// This repeats the onCreate refresh so a message edited on another screen is shown on
		// return.
		if(parser.getParsedMessage("").equals(""))
			_customMessageTextView.setText("No custom message to display.\nPlease go to \"Message\" in order to create one.\n\nThank you!");
		else
			_customMessageTextView.setText(parser.getParsedMessageHtml(""));
		
		//update number of contacts
		int counter = 0;
		// Only contacts flagged as accepted are counted, e.g. 5 entries with 2 accepted give "2";
		// contacts without phone numbers still count here even though the SMS loop skips them.
		for(Contact con : Globals._tempContacts)
		{
			if(con.isAccepted())
				counter++;
		}
		if(counter > 0)
		{
			String textInTextField = "You have selected <b>" + counter + "</b> contact(s).";
			_selectedContactsNumberTextView.setText(Html.fromHtml(textInTextField));
		}
		else
			_selectedContactsNumberTextView.setText("You have no contacts selected!");
		
		number_of_recipients = counter;
	}
	
	@Override
	public void onClick(View v) {		
		if(v.getId() == _selectContactsButton.getId())
		{
			Intent contactsIntent = new Intent(this, ContactsScreenActivity.class);
			startActivity(contactsIntent);
		}
		if(v.getId() == _sendNowButton.getId())
		{
			// length() measures the text currently shown in the view.
			if(number_of_recipients > 0 && _customMessageTextView.length() > 0)
			{
				// This estimates one SMS per started 160 characters of the shown text: 160
				// chars gives 1, 161 gives 2, 320 gives 2. The result is multiplied by the
				// recipient count for the prompt, e.g. 3 contacts × 2 = 6.
				int nr_of_sms = ((_customMessageTextView.length() - 1) / 160) + 1;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The same dialogClickListener handles both buttons; only the positive one sends.
				builder.setMessage("You are about to send " + number_of_recipients * nr_of_sms + " SMS's to " + number_of_recipients + " contact(s)")
				.setTitle("Please confirm!")
						       .setPositiveButton("Go ahead", dialogClickListener)
						       .setNegativeButton("Abandon", dialogClickListener).show();
			}
			else
				Toast.makeText(this, "Select a couple of recipients first!", Toast.LENGTH_SHORT).show();
		}
		
		if(v.getId() == _postOnFacebookButton.getId())
		{
			if(Globals.isNetworkAvailable(_context)){
				// The message is re-parsed at click time so the latest saved text is posted, and
				// errMessage is cleared.
				FACEBOOK_MSG = new CustomMessageParser(this).getParsedMessage("");
				errMessage = null;
				
				// A connector is built when the stored status is false, and the status is then
				// recorded as signed in.
				if(!getFacebookStatus()){
					facebookConnector = new FacebookConnector(appId, this, getApplicationContext(), new String[] {FACEBOOK_PERMISION});
					setFacebookStatus(true);
				}
				
				try {
					facebookConnector.postMessageOnWall(FACEBOOK_MSG);
				} catch (FileNotFoundException e) {
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
				
					Toast.makeText(this, "Message posted on your Wall!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "No internet connection available", Toast.LENGTH_SHORT).show();
				}
			
		}
		
		if(v.getId() == _postOnTwitterButton.getId())
		{
			if(Globals.isNetworkAvailable(_context)){
				// The tweet text travels to PrepareRequestTokenActivity in the "tweet_msg" extra,
				// with a fixed handle appended to the parsed message.
				Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
				
				CustomMessageParser parser = new CustomMessageParser(this);
				i.putExtra( "tweet_msg", parser.getParsedMessage("")+" @sample_account");
				startActivity(i);
				}else{
					Toast.makeText(this, "No internet connection available", Toast.LENGTH_SHORT).show();
				}
		}
		if(v.getId() == _sendEmailButton.getId())
		{
			// The email body is the message, then a maps query link with latitude and longitude
			// joined by the URL-encoded comma %2C, then a footer; the chooser lets the user pick
			// an app, and an ActivityNotFoundException becomes a toast.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "My status");
			
			CustomMessageParser parser = new CustomMessageParser(this);
			
			i.putExtra(Intent.EXTRA_TEXT, parser.getParsedMessage("")
					+ "\n\n"
					+ "http://maps.google.com/maps?q=" + Globals._latitude
					+ "%2C" + Globals._longitude + "\n"
					+ "\n\n____________________________________________\n"
					+ "Sent from GPSMon for Android www.sample-app.example");
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}
		}

		
	}
	
	/**
	 * Removes the stored OAuth token and secret from the default preferences; called by a long
	 * click on the Twitter button.
	 */
	private void clearCredentials(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		final SharedPreferences.Editor edit = prefs.edit();
		edit.remove("oauth_token");
		edit.remove("oauth_token_secret");
		edit.commit();
	}
	
	/**
	 * TwitterUtils.sendTweet runs on a new thread to keep network work off the UI thread; only a
	 * successful send posts the toast runnable, and failures are just printed.
	 */
	public void sendTweet() {
		Thread t = new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs,"GPSMon twitter post message");
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	//initialize UI elements
	public void initializeUIElements()
	{
		// Must run after setContentView, because findViewById needs the inflated layout;
		// addListenersToUIElements relies on these fields being set.
		_selectContactsButton = (Button)findViewById(R.id.notify_select_contacts);
		_sendNowButton = (Button)findViewById(R.id.notify_send_now);
		_sendEmailButton = (ImageView)findViewById(R.id.notify_email_button);
		_postOnFacebookButton = (ImageView)findViewById(R.id.notify_facebook_button);
		_postOnTwitterButton = (ImageView)findViewById(R.id.notify_twitter_button);
		_customMessageTextView = (TextView)findViewById(R.id.notify_custom_message);
		_selectedContactsNumberTextView = (TextView)findViewById(R.id.number_of_contact_text_field);
	}

	
	//add listener to items that need it
	public void addListenersToUIElements()
	{
		_selectContactsButton.setOnClickListener(this);
		_sendNowButton.setOnClickListener(this);
		_sendEmailButton.setOnClickListener(this);
		_postOnFacebookButton.setOnClickListener(this);
		// The Facebook and Twitter buttons also take long clicks, which sign out in onLongClick.
		_postOnFacebookButton.setOnLongClickListener(this);
		_postOnTwitterButton.setOnClickListener(this);
		_postOnTwitterButton.setOnLongClickListener(this);
	}

	//set fonts
	private void setTextViewFonts() {

		// Both text views get the calibri font loaded from the assets folder.
		setFont((TextView)findViewById(R.id.notify_custom_message), "fonts/calibri.ttf", R.id.notify_custom_message);
		setFont((TextView)findViewById(R.id.number_of_contact_text_field), "fonts/calibri.ttf", R.id.number_of_contact_text_field);
	}
	
	/**
	 * The menu key toggles the tab bar and the back key calls onBackPressed; returning true
	 * consumes every key-up event, including keys neither branch handles.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)   
		{
			if(Globals.tabHost.getTabWidget().getVisibility() == View.GONE)
				Globals.tabHost.getTabWidget().setVisibility(View.VISIBLE); 
			else
				Globals.tabHost.getTabWidget().setVisibility(View.GONE); 
		}

		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{  
			onBackPressed();
		}
		
		return true;
	}
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	
	        	boolean status = true;
	        	// Each accepted contact with at least one phone number gets its own message,
	        	// parsed with that contact's name, sent to its first number.
	        	SmsManager sms = SmsManager.getDefault();
	        	for(Contact contact : Globals._tempContacts)
	    		{
	    			if(contact.isAccepted())
	    			{
	    				// Contacts without phone numbers are skipped without marking the run as
	    				// failed.
	    				if(contact.getContactPhoneNumbers().size() > 0)
	    				{
	    					CustomMessageParser parser = new CustomMessageParser(_context);
	    					String smsMessage = parser.getParsedMessage(contact.getContactName());
	    					
	    					// An empty message means none is saved. The contact is skipped and
	    					// the whole run is reported as failed.
	    					if(smsMessage.length() > 0){
		    					String destinationAddress = contact.getContactPhoneNumbers().get(0);
		    					
		    					
		    					// The Celsius and Fahrenheit sign characters are replaced with
		    					// plain letters, divideMessage splits the text into SMS-sized
		    					// parts, and the null intents mean no sent or delivery result
		    					// comes back.
		    					sms.sendMultipartTextMessage(destinationAddress, null, sms.divideMessage(smsMessage.replace("\u2103", "C").replace("\u2109", "F")), null, null);
	    					}else{
	    						Toast.makeText(_context, "Could not send empty body SMS", Toast.LENGTH_SHORT).show();
	    						status = false;
	    					}
	    				}
	    			}
	    		}
	        	// Success here only means no message was empty; the outcome of individual sends is
	        	// not checked.
	        	if(status)
	        		Toast.makeText(_context, "All messages have been sent!", Toast.LENGTH_SHORT).show();
	        	else
	    			Toast.makeText(_context, "An error ocurred during SMS sending!", Toast.LENGTH_SHORT).show();
	        	
	            break;

	        // Abandon closes the dialog without sending anything.
	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked

	            break;
	        }
	    }
	};

	/**
	 * Returning true consumes the long press, so the same press does not also fire onClick.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		if(v.getId() == _postOnTwitterButton.getId())
		{
			clearCredentials();
			Toast.makeText(_context, "Signed out of twitter!", Toast.LENGTH_SHORT).show();
		}
		
		if(v.getId() == _postOnFacebookButton.getId())
		{
			// Logout runs only when the stored status says signed in, and the status is then
			// cleared.
			if(getFacebookStatus()){
				facebookConnector.logout();
				Toast.makeText(_context, "Signed out of facebook!", Toast.LENGTH_SHORT).show();
				setFacebookStatus(false);
			}else
				Toast.makeText(_context, "Not signed in to facebook!", Toast.LENGTH_SHORT).show();
		}
		
		return true;
	}
	
	/**
	 * The status is kept in the default shared preferences, so it survives restarts; it is false
	 * until first set.
	 */
	boolean getFacebookStatus()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean("FACEBOOK_STATUS", false);
	}
	
	/**
	 * commit() writes synchronously, so a getFacebookStatus call right after sees the new value.
	 */
	void setFacebookStatus(boolean newStatus)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("FACEBOOK_STATUS", newStatus);
		edit.commit();
	}
	
	/**
	 * onPreExecute opens the progress dialog on the UI thread, doInBackground posts FACEBOOK_MSG,
	 * and onPostExecute or onCancelled closes the dialog.
	 */
	protected class FacebookTask extends AsyncTask<Context, String, String>{

		 @Override
		 protected String doInBackground(Context... params) {
			 errMessage = null;
			 if(!isCancelled())
			 {
				 try
				 {
					String response = facebookConnector.postMessageOnWall(FACEBOOK_MSG);
					// A non-null response from the post is kept as the error text and returned as
					// the task result.
					if(response != null)
					{
						 errMessage = response;	
					}
				}
				catch (Exception e)
				{
					 // Cancelling makes onCancelled run in place of onPostExecute, so the dialog
					 // still closes but no error is shown.
					 cancel(true);
				}
				
			 }
			return errMessage;
		 }
		 
		 @Override
		 protected void onPreExecute()
		 {
			 super.onPreExecute();
			
			 postingDialog = ProgressDialog.show(NotifyFriendScreenActivity.this, null, "Posting on Facebook...");
		 }
		 
		 @Override
		 protected void onProgressUpdate(String... values)
		 {
			 super.onProgressUpdate(values);	
		 }
		 
		 @Override
		 protected void onCancelled()
		 {
			 super.onCancelled();
			 postingDialog.cancel();
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
			 super.onPostExecute(result);
			 postingDialog.cancel();
			 // A non-null result is the stored response, which showError displays.
			 if(result !=null)
			 {
				 showError();
			 }
		 }
		    
		 }

}
