/*
 * Shows a live status screen of battery, signal, altitude, heading, clock, date and GPS position,
 * reading values kept in Globals and redrawing them from three self-reposting Runnables on
 * Handlers. onCreate and onResume cancel and then post each task, and onPause and onDestroy cancel
 * them. Every UI tick writes the shown texts to SharedPreferences, so onCreate can restore them
 * before fresh values arrive. The active state lives both in Globals.isActive and in the
 * IS_RUNNING preference, and the button, the back dialog and the low-battery shutdown change both
 * together. Clicks go through one onClick dispatch by view id, horizontal flings switch tabs in
 * Globals.tabHost, and leaving moves the task chain to the background.
 */
package org.evleto.gpsmon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.services.GPSMonService;

/**
 * Every click listener registered in addListenersToUIElements is this activity, so onClick tells
 * the views apart only by their ids.
 */
public class StatusActivity extends Activity implements View.OnClickListener
  {
    //--------------------------------------------------------
    // Battery level below which GPSMon shuts itself down
    // when the device is not charging.
    //--------------------------------------------------------
     private final int POWER_DOWN_BATTERY_LIMIT = 10;

     /**
      * Built in onCreate over simpleOnGestureListener; onTouchEvent feeds it each touch that
      * reaches the activity so flings can switch tabs.
      */
     public GestureDetector gestureScanner;    	 
	 /**
	  * Minimum horizontal travel, in pixels, between the down and up points of a fling before
	  * onFling treats it as a swipe.
	  */
	 private final int SWIPE_MIN_DISTANCE = 10;
     
	 /**
	  * Holds the activity itself so the anonymous Runnables and dialog listeners, where this means
	  * the inner object, can still build intents and dialogs.
	  */
	 Context _context;   
     
    // Settings
    SharedPreferences settings; 
    /**
     * Opened once in onCreate and reused by uiUpdateTask and saveVariablesToSharedPreferences;
     * onClick and the shutdown paths open their own editors on the same file instead.
     */
    SharedPreferences.Editor editor; 
    
    // Handlers
    private Handler _uiUpdateHandler = new Handler();
    /**
     * Created with the activity, so these handlers post to the main thread and the Runnables may
     * touch views directly. One handler per task keeps each removeCallbacks call aimed at its own
     * Runnable.
     */
    private Handler _headingUpdateHandler = new Handler();
    private Handler _gpsPositionUpdateHandler = new Handler();
 
    // Geocoding
    Geocoder geocoder;
    /**
     * Delay in milliseconds before the UI and location tasks first run after onCreate, onResume or
     * a click on the location text.
     */
    private int START_UP_TIME = 1000;
    
    // LocationManager
 	LocationManager locationManager;
    
    // Buttons
    ImageView _infoButton; 
    ImageView _batteryImage;
    Button activateServiceButton;
    ImageView _signalImage;
    ImageView _altitudeImage;
    
    // Labels & TextViews
    TextView _gpsAndLocationTextView;
    TextView _systemDateTextView;
    TextView _signalLevelTextView;
    TextView _systemClockTextView;
    TextView _altitudeTextView;
    TextView _headingTextView;
    TextView _batteryLevelTextView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);
      // Must come before initializeUIElements, since findViewById finds nothing until the layout
      // is set.
      setContentView(R.layout.system_status);

      _context = this; 
      
      // Initialize the UI elements.
      initializeUIElements();
      	  
      // Add listeners to the necessary UI elements..
      addListenersToUIElements();
      
      // Set the font for the Text Views
      setTextViewFonts();
      
      // Show the current time and date
      Calendar c = Calendar.getInstance(); 
      // Clock and date are filled at once so they are not blank during the START_UP_TIME delay
      // before uiUpdateTask first runs.
      _systemClockTextView.setText(getTimeString(c));
	  _systemDateTextView.setText(getDateString());
      
      // This is required for tab swiping 
      gestureScanner = new GestureDetector(this, simpleOnGestureListener);
      
      // Initialize SharedPreferences and shared preferences editor 
 	  settings = getSharedPreferences(AppSettings.SETTINGS_NAME,MODE_PRIVATE); 
 	  // settings and editor must exist before restoreVarablesFromSharedPreferences and before
 	  // uiUpdateTask is posted below, because both read them.
 	  editor = settings.edit();
      
 	  // If there is already saved data into the system override the status text with the data 
 	  restoreVarablesFromSharedPreferences();
 	  
 	  // Check to see if it the GPSMon is ready to start.
 	  if (settings.getBoolean(AppSettings.IS_RUNNING, false) == true)
        {      
 		  activateServiceButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selected));
 		  Globals.isActive = true;
        }
      
      // Start the UI update task after a brief delay...	 
      _uiUpdateHandler.removeCallbacks(uiUpdateTask);
      // Removing first keeps a single pending copy of the Runnable; since each run reposts itself,
      // a second post would double its refresh rate. The same remove-then-post pattern is used for
      // every task here and in onResume.
      _uiUpdateHandler.postDelayed(uiUpdateTask, START_UP_TIME);
      
      // Start the Heading update task after a brief delay...	 
      _headingUpdateHandler.removeCallbacks(_headingUpdateTask);
      _headingUpdateHandler.postDelayed(_headingUpdateTask, 500);
    
       // Start GPS position update task.
      geocoder = new Geocoder(this, Locale.ENGLISH); 
      
      // Polling starts every 2 s until a fix arrives; getGpsPositionString raises it to 30 s once
      // the coordinates are non-zero.
      Globals.GPS_UPDATE_INTERVAL = 2000;
      
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      _gpsPositionUpdateHandler.removeCallbacks(locationUpdateTask);
      _gpsPositionUpdateHandler.postDelayed(locationUpdateTask, START_UP_TIME);
      
      // Show the introduction dialog only once.
      if (settings.getBoolean("INFO_STATUS_DISPLAYED",false) == false)
      {
        // The flag is committed right after show, regardless of how the dialog is closed, so the
        // introduction appears on the first launch only.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	    alertbox.setMessage(Globals.STATUS_WELCOME_MESSAGE);
	    alertbox.setTitle("Introduction");
	    alertbox.setIcon(R.drawable.info);
	    alertbox.setNeutralButton("Understood", new android.content.DialogInterface.OnClickListener() 
        {
		  public void onClick(DialogInterface arg0, int arg1) {;}});
	    alertbox.show();
	    editor.putBoolean("INFO_STATUS_DISPLAYED", true);
	    editor.commit();
	  }
 	  
      // ---------------------------------------------------------
      // Check the orientation of the device and hide the tab 
      // switcher in landscape mode...
      // ---------------------------------------------------------
 	  Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	  // getRotation gives the screen rotation relative to the device's natural orientation; it is
	  // stored in Globals for the checks below.
	  int orientation = display.getRotation();
	  Globals._deviceOrientation = orientation;
	  
	  // ROTATION_90 and ROTATION_270 are the landscape orientations. In these the tab widget is
	  // hidden and MENU restores it (onKeyUp).
	  if (Globals._deviceOrientation == Surface.ROTATION_90 || Globals._deviceOrientation == Surface.ROTATION_270)
	  {
		// Globals.tabHost must already be non-null when this screen is created in landscape, or
		// this call fails.
		Globals.tabHost.getTabWidget().setVisibility(View.GONE);
		Toast.makeText(this, "Press MENU to show tab switcher", Toast.LENGTH_SHORT).show();  
	  }
	  
	  if (Globals._deviceOrientation == Surface.ROTATION_90) 
	  {
		Globals.tabHost.getTabWidget().setVisibility(View.GONE); 
	  }
   }
      
   /**
    * Zero-pads the 24-hour hour and the minute to two digits: 9:05 gives "09:05" and 14:30 gives
    * "14:30". Only values up to 9 get the extra 0, so 10 stays "10".
    */
   private String getTimeString(Calendar c)
   {
	 String time = "";
     
  	 if (c.get(Calendar.HOUR_OF_DAY) > 9) 
     {
  	   time += c.get(Calendar.HOUR_OF_DAY) + ":";
 	 } 
  	 else 
  	 {
       time += "0" + c.get(Calendar.HOUR_OF_DAY) + ":";
     }
     
	 if (c.get(Calendar.MINUTE) > 9) 
     {
 	   time += c.get(Calendar.MINUTE);
     } 
	 else 
	 {
	   time += "0" + c.get(Calendar.MINUTE);
	 }
     
	  return time;
   }
   
   private String getDateString()
   {
	  Date dateNow = new Date (); 
	  
	  // The pattern gives the full weekday name, the short month name, a two-digit day and a
	  // four-digit year, in the device's default locale.
	  SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("EEEE, MMM dd, yyyy");
      StringBuilder nowYYYYMMDD = new StringBuilder(dateformatYYYYMMDD.format(dateNow));
	  
      return nowYYYYMMDD.toString();
   }
   
   /**
    * The defaults apply only before any tick has saved; after that the screen starts with the
    * texts of the last uiUpdateTask run until the tasks overwrite them.
    */
   private void restoreVarablesFromSharedPreferences()
   {
 	_batteryLevelTextView.setText(settings.getString("BATTERY_TEXT","0%"));
 	_signalLevelTextView.setText(settings.getString("SIGNAL_TEXT","0% (0 dBm)"));
 	_headingTextView.setText(settings.getString("HEADING_TEXT", "Heading: N"));
    _altitudeTextView.setText(settings.getString("ALTITUDE_TEXT", "Altitude: 0.0 m"));
    _gpsAndLocationTextView.setText(settings.getString("LOCATION_TEXT", "Please wait for GPS lockdown. This will take some time!"));
   }
   
   /**
    * Called at the end of each uiUpdateTask tick, so these five strings are committed every
    * UI_UPDATE_INTERVAL. The heading and location texts come from other tasks and are saved as
    * they stand at that moment. Keys must match those in restoreVarablesFromSharedPreferences.
    */
   private void saveVariablesToSharedPreferences()
   {
 	editor.putString("BATTERY_TEXT", _batteryLevelTextView.getText().toString());
    editor.putString("SIGNAL_TEXT", _signalLevelTextView.getText().toString());
    editor.putString("HEADING_TEXT",_headingTextView.getText().toString());
    editor.putString("ALTITUDE_TEXT", _altitudeTextView.getText().toString());
    editor.putString("LOCATION_TEXT", _gpsAndLocationTextView.getText().toString());
    
    editor.commit();
   }
   
   @Override
   public void onClick(View v) 
   {
     // The drawable and toast show the state after the flip below: with isActive true the button
     // turns unselected and says "deactivated", then isActive becomes false and is stored as
     // IS_RUNNING.
     if(v.getId()==activateServiceButton.getId())
     {
       // A local editor that shadows the field; committing it writes only the IS_RUNNING change
       // made here.
       SharedPreferences.Editor editor = settings.edit(); 

       if(Globals.isActive == true)
        {
       	  activateServiceButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.unselected));
       	  Toast.makeText(this, "GPSMon deactivated", Toast.LENGTH_SHORT).show();  
        } 
       else
       {
         activateServiceButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selected));
         Toast.makeText(this, "GPSMon activated", Toast.LENGTH_SHORT).show();  
       }
       
       // Toggle the status of the activate service and display the appropriate message 
       Globals.isActive = !Globals.isActive;
       // Persisting lets onCreate and onResume restore both the button look and Globals.isActive.
       editor.putBoolean(AppSettings.IS_RUNNING, Globals.isActive);
       editor.commit();	  
      }
     
     // Set the location service button
     if(v.getId() == _gpsAndLocationTextView.getId())
     {
       // Opens the system location settings. The location task is restarted at once, so it reruns
       // START_UP_TIME after the click, and onResume restarts it again on return.
       startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
       
       // Just restart the GPS task so the new data can be displayed ...
       _gpsPositionUpdateHandler.removeCallbacks(locationUpdateTask);
       _gpsPositionUpdateHandler.postDelayed(locationUpdateTask, START_UP_TIME);
     }
    
     // The info dialog's Feedback button sends a plain-text ACTION_SEND intent with subject and
     // recipient preset through a chooser; if no app can take it, the ActivityNotFoundException
     // becomes a toast.
     if(v.getId() == _infoButton.getId())
     {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			
		String message = "We are a small and passionate team based in Galati, Romania. We are big fans of using tech to make the world a better place.  Yes, we know that technology can be frustrating sometimes. And that's really the issue: technology is great, but sometimes it is just so unreliable and hard to use. Our mission is to help other people love technology as we do by making it not only useful, but also easy to use.\n\n"
			         + "So that's us. Small team. Big dreams. Any questions?\n\n"
			         + "http://www.status-app.example\n";
			  
		 alertbox.setMessage(message);
		 alertbox.setNeutralButton("Ok", new android.content.DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface arg0, int arg1) {;}}).setNegativeButton("Feedback",  new android.content.DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface arg0, int arg1) {
		            	
		               final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		            
		               emailIntent.setType("text/plain");
		               emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GPSMon Support");
		               emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@status-app.example"});

		               try 
		               {
		                 startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		               } catch (ActivityNotFoundException ex) 
		               {
		                 Toast.makeText(StatusActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		               }
		            }
		         });
			  
		alertbox.show();
      }
      // The clarification dialog appears only while the altitude text contains "N/A", as written
      // by uiUpdateTask.
      if((v.getId() == _altitudeImage.getId() || v.getId() == _altitudeTextView.getId()) && _altitudeTextView.getText().toString().contains("N/A"))
      {

    	final AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
    	alertbox.setTitle("Clarification");
    	alertbox.setMessage("In order to get altitude GPSMon needs to have an active internet connection.\nThis device currently lacks such a connection that is why yur are getting N\\A instead of an actual value.\nAs soon as you connect to the internet you wil receive altitude informations.");
    	alertbox.setNeutralButton("Ok", new android.content.DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface arg0, int arg1) {;}});
    	alertbox.show();
      }
   }
   
   /**
    * Must run after setContentView and before addListenersToUIElements and setTextViewFonts. Each
    * field assigned here is used later without null checks, so an id absent from the layout
    * surfaces as a NullPointerException there.
    */
   public void initializeUIElements()
   {
     // Buttons
 	activateServiceButton = (Button) findViewById(R.id.enable_service);  
    _infoButton = (ImageView) findViewById(R.id.info_button);
    _signalImage = (ImageView) findViewById(R.id.signal_image);
    _batteryImage = (ImageView) findViewById(R.id.battery_image);
    _altitudeImage = (ImageView) findViewById(R.id.status_altitude_icon);
    
    // Labels & TextViews
    _batteryLevelTextView = (TextView) findViewById(R.id.battery_level);
    _headingTextView = (TextView) findViewById(R.id.heading_text_field);
    _altitudeTextView = (TextView) findViewById(R.id.altitude_text_field_updated);
    _systemClockTextView = (TextView) findViewById(R.id.system_clock_text_view);
    _signalLevelTextView = (TextView) findViewById(R.id.signal_level_text_view);
    _systemDateTextView = (TextView) findViewById(R.id.system_date_text_view);  
    
    _gpsAndLocationTextView = (TextView) findViewById(R.id.gps_location_text);
  };
   
  /**
   * Only these five views respond to clicks; onClick has one branch per view, with the altitude
   * image and text sharing one.
   */
  public void addListenersToUIElements()
  {
    activateServiceButton.setOnClickListener(this);
    _infoButton.setOnClickListener(this);
    _gpsAndLocationTextView.setOnClickListener(this);
    _altitudeImage.setOnClickListener(this);
    _altitudeTextView.setOnClickListener(this);
  }
  
  @Override
  public void onAttachedToWindow()
  {     
    super.onAttachedToWindow();
    
    Window window = getWindow();
    // Requests a window surface with 8 bits for each of red, green, blue and alpha.
    window.setFormat(PixelFormat.RGBA_8888);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    
    // Cancels all three self-reposting tasks while the screen is hidden, so no refresh or
    // geocoding runs from here in the background; onResume posts them again.
    _uiUpdateHandler.removeCallbacks(uiUpdateTask);
    _headingUpdateHandler.removeCallbacks(_headingUpdateTask);
    _gpsPositionUpdateHandler.removeCallbacks(locationUpdateTask);
  }
  
  @Override
  public void onDestroy()
  {
    // Repeats the removals from onPause; removeCallbacks on a Runnable with nothing pending has no
    // effect.
    super.onDestroy();
    
    // Stop the heading, UI and GPS update handlers from firing.
    _headingUpdateHandler.removeCallbacks(_headingUpdateTask);
    _uiUpdateHandler.removeCallbacks(uiUpdateTask);
    _gpsPositionUpdateHandler.removeCallbacks(locationUpdateTask);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    // Rereads IS_RUNNING so the button and Globals.isActive match the stored flag on every return,
    // including after the low-battery shutdown cleared it.
    if (settings.getBoolean(AppSettings.IS_RUNNING, false)== true)
    {      
       activateServiceButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selected));
       Globals.isActive = true;
    }
    else
    {
       activateServiceButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.unselected));
       Globals.isActive = false;
    }
    
    // Start the service on resume.
    if(Globals._isGPSMonServiceRunning == false)
    {
      // Starts GPSMonService whenever Globals says it is not running, whatever the state of the
      // activate button.
      final Intent service = new Intent(_context, GPSMonService.class);
	  startService(service);
    }
    
    // Start the heading and the on screen UI elements refresh tasks.......
	_headingUpdateHandler.removeCallbacks(_headingUpdateTask);
	_headingUpdateHandler.postDelayed(_headingUpdateTask, 500);
	
	// UI handler. Preparing for refresh ...
	_uiUpdateHandler.removeCallbacks(uiUpdateTask);
    _uiUpdateHandler.postDelayed(uiUpdateTask, START_UP_TIME);
    
    // Start the GPS position update task
    _gpsPositionUpdateHandler.removeCallbacks(locationUpdateTask);
    _gpsPositionUpdateHandler.postDelayed(locationUpdateTask, START_UP_TIME);
  }
  
  /**
   * Redraws the heading every 500 ms from Globals.getHeadingString, independent of
   * UI_UPDATE_INTERVAL.
   */
  private Runnable _headingUpdateTask = new Runnable() 
  {
    public void run() 
    {
      _headingTextView.setText("Heading: " + Globals.getHeadingString());     
      _headingUpdateHandler.postDelayed(this,500);
    }
  };
  
  /**
   * Refreshes the GPS text, then reposts itself with Globals.GPS_UPDATE_INTERVAL read at that
   * moment, so an interval changed inside getGpsPositionString applies to the very next post.
   */
  private Runnable locationUpdateTask = new Runnable()
  {
    public void run()
    {
      _gpsAndLocationTextView.setText(getGpsPositionString());
      _gpsPositionUpdateHandler.postDelayed(this,Globals.GPS_UPDATE_INTERVAL);
    }
    //--------------------------------------------------------
    // Returns the Accuracy string according to the selection
    // in the preference.
    //--------------------------------------------------------
    private String getAccuracyString()
    {
      // The value is truncated, not rounded, and has no space before the unit: 12.7 gives "12m",
      // and in feet 12.7 * 3.28 = 41.656 gives "41ft". Any _units other than 1 stays in metres.
      double accuracy = Globals._accuracy;		  
      String unit = "m";
	  
      if(Globals._units == 1) {accuracy = accuracy * 3.28;unit = "ft";}  
      
      return (int)accuracy + unit;
    }
    
    //--------------------------------------------------------
  	// Returns a formated string with the GPS POS (Lat\Long)
  	//--------------------------------------------------------
  	private String getGpsPositionString()	
  	{
  	  // With no fix the current text is returned unchanged. With a fix it builds "GPS: lat, lon
  	  // (accuracy)" plus a second line holding Globals._location, or a fresh geocoder result when
  	  // that is empty. That result is not stored back, so the lookup repeats each tick while
  	  // Globals._location stays empty; once this branch has set "N\\A", that text is shown
  	  // instead.
  	  String GpsPosition = "";
  	  
  	  // Only the exact pair 0, 0 counts as no fix; a position with just one zero coordinate is
  	  // shown.
  	  if ( Globals._latitude == 0 && Globals._longitude == 0 )
  	  {
  		 Globals.GPS_UPDATE_INTERVAL = 2000;
  		 
  	 	 // No location from GPS was received yet, so keep the 
  		 // text that is already displayed since there is no 
  		 // lat and long to look up a location with.
  		 Globals._location = "N\\A";
  		 // Returning the current text keeps the restored or waiting message on screen until a fix
  		 // arrives.
  		 GpsPosition = _gpsAndLocationTextView.getText().toString(); 
  	  }
  	  else
  	  {
  		 // We have a valid GPS lockdown - display the data!
  		 String location = Globals._location;
  		  
  		 // If Location is not availabel. Proceed with getting it ...
  		 if(location.equals("")) {location = getLocationString();} 
  		  
    	 // Once a fix exists, polling drops to every 30 s. The reverse geocoder lookup in
    	 // getLocationString runs at most this often.
    	 Globals.GPS_UPDATE_INTERVAL = 30000; 
    	 // Both coordinates are cut to their first 7 characters, sign and point included; shorter
    	 // ones stay whole. For example, 45.435312 gives "45.4353" and -28.123456 gives "-28.123",
    	 // so negative values keep one decimal fewer.
    	 String latitude = ""+Globals._latitude, longitude = ""+Globals._longitude;
    	 GpsPosition = "GPS: "+ latitude.substring(0,Math.min(7, latitude.length()))  + ", " +
    	               longitude.substring(0,Math.min(7, longitude.length())) +
    	               " (" + getAccuracyString() + ")" + "\n" + location; 
  	  }
 
      return GpsPosition;
  	}
    
  	//--------------------------------------------------------
  	// Returns a formated string with the LOCATION
  	//--------------------------------------------------------
  	private String getLocationString()	
  	{
  	  String currentLocation = ""; 
  	  
  	  try 
  	  {
  	    // Find out precise location for the POI.
  		List<Address> addresses = geocoder.getFromLocation(Globals._latitude , Globals._longitude, 1);
  		StringBuilder strReturnedAddress;
  		
  		// At most one address is requested; a null or empty list, or an IOException, yields an
  		// empty string.
  		if (addresses != null && !addresses.isEmpty()) 
  		{
            Address returnedAddress = addresses.get(0);
            strReturnedAddress = new StringBuilder("");
                
            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
             strReturnedAddress.append(returnedAddress.getAddressLine(i)+ " ");
            }
                
            currentLocation = strReturnedAddress.toString();
        } 
  		else
  		{
          currentLocation = "";
        }
  	  } catch (IOException e) {}
  	  
  	  return currentLocation;
  	}
  };
  
  /**
   * Each tick redraws battery, altitude, clock, signal and date from Globals, may shut the app
   * down on low battery, saves the texts, and reposts itself after Globals.UI_UPDATE_INTERVAL.
   */
  private Runnable uiUpdateTask = new Runnable() 
  {
    public void run() 
    {      
      // ---------------------------------------------------------
      // Wire up the logic for the Battery level display...
      // ---------------------------------------------------------
      if(Globals._units == 0) 
      {
         // Battery level
         _batteryLevelTextView.setText(Globals._batteryLevel +
    		                            "% (" + 
    		                            Globals._batteryTemp + " \u2103" +
    		                            ")");         
      }
      else
      {         
         // Celsius to Fahrenheit, truncated: 25 gives 25 * 1.8 + 32 = 77, and 25.5 gives 77.9,
         // shown as 77. Any _units other than 0 lands here.
         _batteryLevelTextView.setText(Globals._batteryLevel +
                                       "% (" + 
                                       (int)(Globals._batteryTemp * 1.8 + 32) + " \u2109" +
                                       ")"); 
      }
      
      // Reset to white every tick so the orange used below 20% does not remain once the level
      // rises.
      _batteryLevelTextView.setTextColor(android.graphics.Color.WHITE);

      // The five bands below 20, 20 to under 40, 40 to under 60, 60 to under 80, and 80 or more
      // meet end to end, so exactly one battery image is set each tick.
      if(Globals._batteryLevel < 20)
      {
    	_batteryImage.setImageResource(R.drawable.battery_0_to_20);
    	_batteryLevelTextView.setTextColor(Color.rgb(243, 154, 49));
    	
    	// Notify the user about the low battery situation 
    	if (settings.getBoolean("LOW_BATTERY_WARNING_DISPLAYED",false) == false)
        {
    	  // Shown once per dip below 20%; only a reading in the 20 to under 40 band clears the
    	  // flag, so a jump from under 20 straight to 40 or more leaves it set.
    	  displayLowBatteryMessage();
  	      editor.putBoolean("LOW_BATTERY_WARNING_DISPLAYED", true);
  	      editor.commit();
        }
      }
      
      if((Globals._batteryLevel >= 20) && (Globals._batteryLevel < 40))
      {
        _batteryImage.setImageResource(R.drawable.battery_20_to_40);	
    	
        // Prepare the warning message for later occurance of a low battery situation
        editor.putBoolean("LOW_BATTERY_WARNING_DISPLAYED", false);
  	    editor.commit();
      }
      
      if((Globals._batteryLevel >= 40) && (Globals._batteryLevel < 60))
      {
    	 _batteryImage.setImageResource(R.drawable.battery_40_to_60);	
      }
      
      if((Globals._batteryLevel >= 60) && (Globals._batteryLevel < 80))
      {
        _batteryImage.setImageResource(R.drawable.battery_60_to_80);	
      }
      
      if(Globals._batteryLevel >= 80)
      {   
        _batteryImage.setImageResource(R.drawable.battery_80_to_100);
      }
      
      // ---------------------------------------------------------
      // Shut GPSMon down when the battery is nearly empty and 
      // the device is not charging.
      // ---------------------------------------------------------
      if(Globals._batteryLevel < POWER_DOWN_BATTERY_LIMIT && Globals._isCharging == false)
      {
        // Runs on every tick while the level stays under the limit without charging, so the
        // notification is reposted, replacing itself, and the preferences are rewritten each
        // interval. This task keeps reposting itself after the app is moved back.
        displayLowBatteryNotification();	
    	   
        // Stop the GPSMon service if the battery is too low ...
        if(Globals._isGPSMonServiceRunning)
        {
    	  final Intent service = new Intent(_context, GPSMonService.class);
          stopService(service); 
        }
        
    	Globals.isActive = false;
    	
    	// A fresh settings and editor pair on the same file, shadowing the fields for this block
    	// only.
    	SharedPreferences settings = StatusActivity.this.getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
      	SharedPreferences.Editor editor = settings.edit(); 
      	
    	editor.putBoolean(AppSettings.IS_RUNNING, false);
    	// Clearing logging and tracking along with IS_RUNNING and isActive means onBackPressed
    	// afterwards offers the plain "Leave GPSMon?" dialog.
    	editor.putBoolean(AppSettings.LOGGING_ENABLED, false);
        editor.putBoolean(AppSettings.TRACKING_ENABLED,  false);
    	editor.commit();
    	
        putAppInBackground();
      }
      
      // !!!UPDATE THE ALTITUDE!!!
      double alt = Globals._altitude;
      String unit = " m";
      
      if(Globals._units == 1) 
      {
    	 alt *= 3.28;
    	 unit = " ft"; 
      }
      
      // Any altitude of 0 or below shows "N/A". The click handler in onClick checks for that
      // exact text.
      if(alt > 0) 
      {
       _altitudeTextView.setText("Altitude: " + (int)alt + unit);
      }
      else 
      {
       _altitudeTextView.setText("Altitude: N/A");	  
      }
      
      // !!!UPDATE THE SYSTEM CLOCK!!!
      Calendar c = Calendar.getInstance(); 
      // getTimeString has minute precision, so the shown clock changes only when a tick falls in a
      // new minute.
      _systemClockTextView.setText(getTimeString(c));

      // !!!UPDATE THE SIGNAL STRENGTH!!!
      _signalLevelTextView.setText(Globals._signalLevel +
    		                       "% (" + 
    		                       Globals._signalLevelDbm + " dBm)");
	  
      // Update the UI image for the Singal strength ...
      if(Globals._signalLevel < 20) 
      {_signalImage.setImageResource(R.drawable.signal_0_to_40);}
      
      // Signal bands are below 20, 20 to under 40, 40 to under 70, and 70 or more; each level
      // picks exactly one image.
      if(Globals._signalLevel  >= 20 && Globals._signalLevel < 40) 
      {_signalImage.setImageResource(R.drawable.signal_40_to_60);}
      
      if(Globals._signalLevel  >= 40 && Globals._signalLevel < 70) 
      {_signalImage.setImageResource(R.drawable.signal_60_to_80);}
      
      if(Globals._signalLevel >= 70) 
      {_signalImage.setImageResource(R.drawable.signal_80_to_100);}    

      // !!!UPDATE THE SYSTEM DATE!!!
      _systemDateTextView.setText(getDateString());
      
      // Store text data so it can be paused and restored later ...
      saveVariablesToSharedPreferences();
      
      // Posting last means the gap between ticks is UI_UPDATE_INTERVAL plus this tick's own run
      // time.
      _uiUpdateHandler.postDelayed(this,Globals.UI_UPDATE_INTERVAL);
    }
    
    // Posts a status-bar notification saying GPSMon shut down; called from the shutdown branch on
    // every tick it applies.
    void displayLowBatteryNotification() 
    {
      NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      
      // Tapping the notification opens SplashScreenActivity; request code and flags are both 0.
      PendingIntent intent = PendingIntent.getActivity(_context, 0, new Intent(_context, SplashScreenActivity.class), 0);
      // ticker text shown when the notification pops up
      // The "under 10%" text here and in displayLowBatteryMessage must match
      // POWER_DOWN_BATTERY_LIMIT if that limit changes.
      Notification note = new Notification.Builder(_context).setSmallIcon(R.drawable.icon).setTicker("Low battery warning!")
          .setWhen(System.currentTimeMillis()).setContentTitle("Low battery shutdown")
          .setContentText("GPSMon shutdown due to low battery! (under 10%)").setContentIntent(intent).build();
      // notify user to auto clear the note...
      note.flags |= Notification.FLAG_AUTO_CANCEL;
      // FLAG_AUTO_CANCEL removes the notification when tapped, and DEFAULT_SOUND plays the default
      // notification sound.
      note.defaults |= Notification.DEFAULT_SOUND;
      
      // fixed notification id, so repeated warnings replace each other
      notifManager.notify(1593, note);	
    }
    
    // A dialog that only warns about the shutdown below 10%; it changes no state, and its button
    // just closes it.
    void displayLowBatteryMessage() 
    {
      AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
      
      alertbox.setTitle("Low battery!");
      alertbox.setMessage("Please note that when battery level drops below 10%, GPSMon will automatically stop");
      alertbox.setNeutralButton("Ok", new android.content.DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {;}}); 
	    
      alertbox.show();
    }
    
  };
  
  /**
   * The positive button only moves the app back; the negative one also sets isActive false and
   * stores IS_RUNNING as false before moving back.
   */
  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
  {
    @Override
    public void onClick(DialogInterface dialog, int which) {
   	
    switch (which){
     case DialogInterface.BUTTON_POSITIVE:
   	   //Yes button clicked
       putAppInBackground();
       break;

       case DialogInterface.BUTTON_NEGATIVE:
         //No button clicked
         Globals.isActive = false;
         
         // Now the preferences are save in the shared objects for later use after pause
         SharedPreferences settings = StatusActivity.this.getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
         SharedPreferences.Editor editor = settings.edit(); 
 
         editor.putBoolean(AppSettings.IS_RUNNING, false);
         editor.commit();	 
    
         putAppInBackground();
         break;
       }
     }
   };
   
   public GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() 
   {	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here lets GestureDetector keep following the gesture, which it needs in
		// order to report onFling.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		boolean result = false;
        
		// Horizontal travel in pixels: down at x 100 and up at x 250 gives 150, past the 10 px
		// limit. If |velocityX| also exceeds |velocityY|, a positive velocityX (finger moving
		// right) goes to the previous tab and a negative one to the next.
		int diff = (int)(e2.getX() - e1.getX());
        // check if it's a meant to be swype
		if (Math.abs(diff)>SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY))
		{
		  if (velocityX > 0) 
	  	    swypeLeft();
	      else 
	  	    swypeRight();
	        // Set for any recognized swipe in either direction; otherwise the fling is reported as
	        // unhandled.
	        result = true;
	    }
	     return result;
	   }
	 };

    // previous tab
    public void swypeLeft()
    {
      // current tab number
      final int currentTab = Globals.tabHost.getCurrentTab();
      // Moves one tab back from the current index.
      Globals.tabHost.setCurrentTab(currentTab -1);
    }
 
    // next tab
    public void swypeRight()
    { 
      // current tab number
      final int currentTab = Globals.tabHost.getCurrentTab();
      // Moves one tab forward from the current index.
      Globals.tabHost.setCurrentTab(currentTab + 1);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only touches not consumed by a child view reach the activity's onTouchEvent, so flings
		// that start on clickable views are not seen here.
		return gestureScanner.onTouchEvent(event);
	}
    
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
      // MENU toggles the tab widget, which is how it comes back after onCreate hid it in
      // landscape.
      if(keyCode == KeyEvent.KEYCODE_MENU)
      {
    	if(Globals.tabHost.getTabWidget().getVisibility() == View.GONE)
    	{
    	  Globals.tabHost.getTabWidget().setVisibility(View.VISIBLE);
    	}
    	else
    	{
          Globals.tabHost.getTabWidget().setVisibility(View.GONE);
    	}
      }
      
      // BACK is handled on key-up through onBackPressed. Returning true below marks every key-up,
      // not only these two, as consumed.
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {
    	onBackPressed();
      }
      
      return true;
    }
	
	@Override
    public void onBackPressed()
    {
	  // The active state is read from Globals, while logging and tracking are read from the stored
	  // preferences.
	  boolean isActive = Globals.isActive;
	  boolean isLogging = settings.getBoolean(AppSettings.LOGGING_ENABLED, false);
	  boolean isTracking = settings.getBoolean(AppSettings.TRACKING_ENABLED, false);
			
      // With nothing enabled a Yes/No confirmation is shown; otherwise a three-button dialog
      // offers Leave, Disable all or Cancel.
      if (isActive == false && isLogging == false && isTracking == false)
      {
        new AlertDialog.Builder(this).setMessage("Leave GPSMon?").setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int id)
          {
            // Stop the GPSMon service if the GPSMon is to be closed.
            if(Globals._isGPSMonServiceRunning)
            {
            // The service is stopped only if Globals reports it running; the app is then moved
            // back either way.
            final Intent service = new Intent(_context, GPSMonService.class);
            stopService(service); 
            }
             
            putAppInBackground();
          }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int id) 
          {
          	// Stay in GPSMon ...
          }
        }).create().show();   
      }
      else
      {
        AlertDialog.Builder builder=new AlertDialog.Builder(StatusActivity.this);
        
        String title = "GPSMon auto-reply, logging or tracking is enabled. What would you like to do?";
        builder.setMessage(title).setPositiveButton("Leave", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int id)
          {         
            // Leave changes no setting and leaves the service as it is; it only moves the app
            // back.
            putAppInBackground();
          }
        }).setNegativeButton("Disable all", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int id)
          {
        	// Disable all stops the service if running, clears isActive and the three stored
        	// flags, then moves the app back.
        	if(Globals._isGPSMonServiceRunning)
            {
          	  final Intent service = new Intent(_context, GPSMonService.class);
          	  stopService(service);  
          	}
        	  
        	// Disable all parameters of the GPSMon app   
        	Globals.isActive = false;
            SharedPreferences settings = StatusActivity.this.getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            
            editor.putBoolean(AppSettings.IS_RUNNING, false);
            editor.putBoolean(AppSettings.LOGGING_ENABLED, false);
            editor.putBoolean(AppSettings.TRACKING_ENABLED, false);
            editor.commit();
            
            putAppInBackground();
          }
        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int id) 
          {
            // Stay in GPSMon ...	
          }
        }).create().show();
      }
    }
  
    /**
     * The title uses calibrib.ttf and the other seven text views use calibri.ttf; each call
     * creates a new Typeface from the app's assets.
     */
    private void setTextViewFonts() 
    {
      setFont((TextView)findViewById(R.id.activity_title_text_view), "fonts/calibrib.ttf",  R.id.activity_title_text_view);
      setFont((TextView)findViewById(R.id.signal_level_text_view), "fonts/calibri.ttf",  R.id.signal_level_text_view);
      setFont((TextView)findViewById(R.id.system_date_text_view), "fonts/calibri.ttf",  R.id.system_date_text_view);
      setFont((TextView)findViewById(R.id.altitude_text_field_updated), "fonts/calibri.ttf",  R.id.altitude_text_field_updated);
      setFont((TextView)findViewById(R.id.heading_text_field), "fonts/calibri.ttf",  R.id.heading_text_field);
      setFont((TextView)findViewById(R.id.battery_level), "fonts/calibri.ttf",  R.id.battery_level);
      setFont((TextView)findViewById(R.id.system_clock_text_view), "fonts/calibri.ttf",  R.id.system_clock_text_view);
      setFont((TextView)findViewById(R.id.gps_location_text), "fonts/calibri.ttf",  R.id.gps_location_text);
    }
  
    public void setFont(TextView textView, String fontPath, int resourceID)
    {
      // The view is looked up again by resourceID, replacing the passed textView, so the result
      // depends only on resourceID and fontPath.
      textView = (TextView) findViewById(resourceID);
      Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
      textView.setTypeface(font);  
    }
    
    /**
     * Used by every exit path here, so leaving GPSMon moves it back instead of finishing the
     * activity.
     */
    private void putAppInBackground()
    {
      // Move the whole app to the background...
      moveApplicationToBackground(this);
    }
    
    // Walks up the parent chain, moving each task to the back; 
    // the walk ends when a null parent throws.
    public void moveApplicationToBackground(Activity current){
          boolean flag = true;
          Activity parent = current.getParent();
          // With no parent activity the method returns without moving any task.
          if (parent == null)
          {
                  return;
          }
          while (flag) {
                  Activity activity = parent;
                  try {
                          parent = activity.getParent();
                          // moveTaskToBack(true) moves the task even when this activity is not its
                          // root.
                          activity.moveTaskToBack(true);
                  } catch (Exception e) {
                          flag = false;

                  }

          }
    }
}
