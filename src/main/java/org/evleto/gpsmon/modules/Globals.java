/*
 * Holds application-wide state as public static fields that other classes read and write directly.
 * These include device readings such as battery, signal, position, heading, altitude, accuracy and
 * speed, along with the unit choice, update intervals, shared managers and contact lists, and the
 * welcome text for each screen. No access is synchronized, so a reader sees whatever value was
 * last written. getHeadingString() maps the stored heading to one of sixteen compass points.
 * isNetworkAvailable() asks the system connectivity service whether there is an active network.
 */
package org.evleto.gpsmon.modules;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.TabHost;

import java.util.ArrayList;

/*GLOBALS CLASS*
 * 
 * This class is used like a static storage for all the Application wide variables.
 * 
 * */
public class Globals
	{
	
	//Device variables
	public static int _batteryLevel = -1;	//battery level
	public static int _signalLevelDbm = 0;
	public static int _batteryTemp = -1;	//battery temperature
	public static int _signalLevel = -1;    //signal level
	public static double _longitude = 0;  	//gps longitude
	public static double _latitude = 0;   	//gps latitude
	public static double _heading = 0;    	//heading
	/**
	 * Altitude and accuracy are whole numbers, so fractions are lost before formatting. In metric
	 * units, the custom message code prints an altitude of 0 as N\A.
	 */
	public static int _altitude = 0;      	//altitude
	public static int _accuracy = 0; 	  	//accuracy
	public static String _location = "";  	//location
	public static int _deviceOrientation = 0;//orientation 
	public static boolean _isGPSMonServiceRunning = false; 
	public static int UI_UPDATE_INTERVAL = 5000;
	public static int GPS_UPDATE_INTERVAL = 60000;
	public static boolean isActive = false;
	public static int TRACKING_LOG_UPDATE_INTERVAL = 60000;
	/**
	 * In the custom message formatting, 0 gives Celsius, metres and km/h, and 1 gives Fahrenheit,
	 * feet and mph.
	 */
	public static int _units = 0;			//application wide units
	public static double _speed = 0;		//speed
	public static double _longitude_old = 0;
	public static double _latitude_old = 0;
	public static long _date_old = 0;
	public static long _date = 0;
	public static String _trackingStatusText = "No tracking info sent yet!";
	public static Handler _trackingLogHandler;
	public static Uri _currentCameraPhotoPath = Uri.parse("");
	
	/**
	 * updateNotification copies the icon, ticker text and time from the current value before
	 * replacing it, so this field must already be set when that method first runs.
	 */
	public static Notification note;
	
	public static boolean _isCharging = false;
	
	//managers
	public static PermanentContactsListManager permanentContactsManager;
	public static ContactsManager _contactManager;
	public static TabHost tabHost;
	
	//list of ListViewContacts
	public static ArrayList<Contact> _tempContacts;
	/**
	 * PermanentContactsListManager loops over this list in its constructor, so the list must be
	 * filled before that manager is created. The manager clears each contact's accepted flag and
	 * then sets it again for the ids saved in preferences.
	 */
	public static ArrayList<Contact> _permanentContactsLists;
	
	
	//tab stuff
	public static int _tabVisibilityStatus;
	
	//task
	public static Runnable trackingLogTask;
	
	/**
	 * Built once when the class loads. The field is not final, so other code can replace the text.
	 */
	public static String STATUS_WELCOME_MESSAGE = new StringBuilder()
												   .append("Welcome to GPSMon!\n\n")
												   .append("The status screen let's you activate/deactivate the auto-reply function as well as view valuable data:\n\n")
												   .append("- Battery informations\n")
												   .append("- Signal informations\n")
												   .append("- Heading and altitude\n")
												   .append("- Time and date\n")
												   .append("- Current location\n\n")
												   .append("This values will be further used in your custom message!")
												   .toString();
													

	public static String NOTIFY_WELCOME_MESSAGE = new StringBuilder()
													.append("If you want to send a message without waiting for an auto-reply use this section to inform your friends about your status using:\n\n")	
													.append("- Normal SMS\n")
													.append("- Facebook\n")
													.append("- Twitter\n")
													.append("- Email\n\n")
													.append("Give it a try you will like it!")
													.toString();
													
													
	public static String LOG_WELCOME_MESSAGE = new StringBuilder()
													.append("When GPSMon sends an SMS in response to a CALL/SMS the number intercepted is placed here to that you can:\n\n")	
													.append("- View the intercepted action details\n")
													.append("- Call back\n")
													.append("- SMS back")
													.toString();
	
	public static String REPLY_WELCOME_MESSAGE= new StringBuilder()
													.append("Here is the section of the app where you define your custom message. You can:\n\n")	
													.append("- Use different preset tags to insert informations into your message\n")
													.append("- Load/save/preview/delete the custom message\n")
													.append("- Select the contacts you want the application to auto-reply to\n\n")
													.append("Please take at least 5 minutes of your time to understand and set up your desired custom messages and settings.")
													.toString();
	
	
	public static String LOCATION_WELCOME_MESSAGE = new StringBuilder()
													.append("This screen is like the data center for this app. If you want to track your actions you can:\n\n")	
													.append("- Enable local logging\n")
													.append("- Enable tracking on the GPSMon server\n")
													.append("- Cature the moment with a picture\n")
													.append("- View your current position\n\n")
													.append("Go out on a bike trip then share your tracking info with friends so that they can enjoy the same track as you did.")
													.toString(); 
													
												 		
	
	   /*getHeadingString()
	 	 * 
	 	 *returns the heading string from heading
	 	 * */ 
	public static String getHeadingString()
	{
		String headingPosition = "N";
		// Each sector spans 22.5 degrees starting at north, and the cast truncates toward zero.
		// For example, 30 / 22.5 = 1.33 gives sector 1 (NNE), and 100 / 22.5 = 4.44 gives sector 4
		// (E).
		int headingSector = (int)(Globals._heading / 22.5);
		switch (headingSector)
		{
			case 1: headingPosition = "NNE";
				break;
			case 2: headingPosition = "NE";
			    break;
			case 3: headingPosition = "ENE";
				break;
			case 4: headingPosition = "E";
				break;
			case 5: headingPosition = "ESE";
			    break;
			case 6: headingPosition = "SE";
			    break;
			case 7: headingPosition = "SSE";
				break;
			case 8: headingPosition = "S";
			    break;
			case 9: headingPosition = "SSW";
				break;
			case 10: headingPosition = "SW";
			    break;
			case 11: headingPosition = "WSW";
			    break;
			case 12: headingPosition = "W";
			    break;
			case 13: headingPosition = "WNW";
			    break;
			case 14: headingPosition = "NW";
				break;
			case 15: headingPosition = "NNW";
				break;
			// Sector 0 (0 up to 22.5 degrees), headings of 360 and above, and every negative
			// heading all land here. For example, -10 truncates to 0 and -30 gives -1, so both map
			// to N.
			default: headingPosition = "N";
				break;
		}
        return headingPosition;
	}
	
	public static  boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Only the presence of an active network is checked, not whether it is connected. When the
	    // system reports no active network, the result is false.
	    return activeNetworkInfo != null;
	}
	
	
}
