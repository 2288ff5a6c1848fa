package org.evleto.gpsmon.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;

/*CUSTOM MESSAGE PARSER CLASS*
 * 
 * This class used to create a parsed message from a custom message to be
 * send trough sms to the number from wich the incoming sms was received.
 * 
 * */
public class CustomMessageParser {
	   private Context _context;
	   /**
	    * Tags are matched literally and case-sensitively. /bat/ and /batt/ do not overlap, because
	    * /bat/ needs a slash right after "bat".
	    */
	   private final String   _battTag= "/bat/"; 
	   private final String   _battTempTag= "/batt/"; 
	   private final String   _signalTag = "/sig/";
	   private final String   _headingTag = "/head/";
	   private final String   _gpsTag = "/gps/"; 
	   private final String   _locationTag = "/loc/";
	   private final String   _speedTag = "/spd/";
	   private final String   _accuracyTag = "/acc/";
	   private final String   _nameTag = "/name/"; 
	   private final String   _altitudeTag = "/alt/";
	   /**
	    * Overwritten on every call, so it only ever holds the most recently built message.
	    */
	   private String _parsedMessage; 
	   
	  /*metod CustomMessageParser(Context context)
	 	 * 
	 	 *constructor that stores the context used to read the preferences
	 	 * */ 
	public CustomMessageParser (Context context)
	{
		this._context = context;
		this._parsedMessage = "";
	}
	
   /*getParsedMessage(String nameValue)
 	 * 
 	 *returns a string representing a parsed custom message fetched
 	 * from the preferences. 
 	 * */ 
	public String getParsedMessage(String nameValue)
	{
		//get the preferences
    	SharedPreferences settings = _context.getSharedPreferences(AppSettings.SETTINGS_NAME, Context.MODE_PRIVATE);
		// With no saved message this is empty, every tag check fails and an empty string is
		// returned.
		_parsedMessage = settings.getString(AppSettings.CUSTOM_MESSAGE, "");
		
		 //replace custom tags with values
		 if (_parsedMessage.contains(_battTag)==true) _parsedMessage = _parsedMessage.replace(_battTag, getBatteryLevelString()+"");
		 if (_parsedMessage.contains(_battTempTag)==true) _parsedMessage = _parsedMessage.replace(_battTempTag, getBatteryTempString()+"");
		 if (_parsedMessage.contains(_signalTag)==true) _parsedMessage = _parsedMessage.replace(_signalTag, getGsmSignalString()+"");
		 if (_parsedMessage.contains(_altitudeTag)==true) 
		 {
			 // Only a metric zero reading, 0m, becomes N\A. With units set to 1, a zero altitude
			 // stays 0ft.
			 if (getAltitudeString().equals("0m")==true) _parsedMessage = _parsedMessage.replace(_altitudeTag, "N\\A");
			 else _parsedMessage = _parsedMessage.replace(_altitudeTag, getAltitudeString()+"");
		 }
		 if (_parsedMessage.contains(_gpsTag)==true) _parsedMessage = _parsedMessage.replace(_gpsTag, getGpsPositionString()+"");
		 if (_parsedMessage.contains(_headingTag)==true) _parsedMessage = _parsedMessage.replace(_headingTag, Globals.getHeadingString()+"");
		 // Replacements run in order on the text built so far. Tag text inside the location value
		 // is itself replaced by the later speed, accuracy and name steps.
		 if (_parsedMessage.contains(_locationTag)==true)   _parsedMessage = _parsedMessage.replace(_locationTag, getLocationString()+"");
		 if (_parsedMessage.contains(_speedTag)==true) _parsedMessage = _parsedMessage.replace(_speedTag, getSpeedString()+"");
		 if (_parsedMessage.contains(_accuracyTag)==true) _parsedMessage = _parsedMessage.replace(_accuracyTag, getAccuracyString()+"");
		 // The name goes in last, so its text is never scanned for tags. nameValue must be
		 // non-null when the tag is present; an empty value becomes "contact".
		 if (_parsedMessage.contains(_nameTag)==true) 
		 {
			 if (nameValue.equals("")==true) _parsedMessage = _parsedMessage.replace(_nameTag, "contact");
			 else  _parsedMessage = _parsedMessage.replace(_nameTag, nameValue);
		 }
		 
		return _parsedMessage;
	}
	
	
	   /*getParsedMessageHtml(String nameValue)
	 	 * 
	 	 *similar to getParsedMessage() but with support for html.  
	 	 * */ 
   	public Spanned getParsedMessageHtml(String nameValue)
   	{
   		//get the preferences
   		SharedPreferences settings = _context.getSharedPreferences(AppSettings.SETTINGS_NAME, Context.MODE_PRIVATE);
   		
   		// Every value is read up front, even for tags the message lacks, so each getter runs once
   		// per call.
   		String battag = "<b>"+getBatteryLevelString()+"</b>";
   		String batTemptag = "<b>"+getBatteryTempString()+"</b>";
   		String sigtag = "<b>"+getGsmSignalString()+"</b>";
   		String gpstag = "<b>"+getGpsPositionString()+"</b>";
   		String headtag = "<b>"+Globals.getHeadingString()+"</b>";
   		String loctag = "<b>"+getLocationString()+"</b>";
   		String spdtag = "<b>"+getSpeedString()+"</b>";
   		String acctag = "<b>"+getAccuracyString()+"</b>";
   		String alttag = "<b>"+getAltitudeString()+"</b>";

   		_parsedMessage = settings.getString(AppSettings.CUSTOM_MESSAGE, "");
   		
   		//replace custom tags with values
   		 if (_parsedMessage.contains(_battTag)==true) _parsedMessage = _parsedMessage.replace(_battTag, battag);
   		 if (_parsedMessage.contains(_battTempTag)==true) _parsedMessage = _parsedMessage.replace(_battTempTag, batTemptag);
   		 if (_parsedMessage.contains(_signalTag)==true) _parsedMessage = _parsedMessage.replace(_signalTag, sigtag);
		 if (_parsedMessage.contains(_gpsTag)==true) _parsedMessage = _parsedMessage.replace(_gpsTag, gpstag);
   		 if (_parsedMessage.contains(_altitudeTag)==true) 
		 {
			 // Same rule as the plain version: only <b>0m</b> becomes N\A; a zero in feet stays
			 // <b>0ft</b>.
			 if (alttag.equals("<b>0m</b>")==true) _parsedMessage = _parsedMessage.replace(_altitudeTag,alttag.replace("0m", "N\\A"));
			 else _parsedMessage = _parsedMessage.replace(_altitudeTag, alttag);
		
		 }  
   		 if (_parsedMessage.contains(_headingTag)==true) _parsedMessage = _parsedMessage.replace(_headingTag, headtag);
		 if (_parsedMessage.contains(_locationTag)==true)   _parsedMessage = _parsedMessage.replace(_locationTag, loctag);
   		 if (_parsedMessage.contains(_speedTag)==true) _parsedMessage = _parsedMessage.replace(_speedTag, spdtag);
   		 if (_parsedMessage.contains(_accuracyTag)==true) _parsedMessage = _parsedMessage.replace(_accuracyTag, acctag);
   		 
   		 if (_parsedMessage.contains(_nameTag)==true) 
		 {
			 if (nameValue.equals("")==true) _parsedMessage = _parsedMessage.replace(_nameTag, "<b>contact</b>");
			 else  _parsedMessage = _parsedMessage.replace(_nameTag, "<b>"+nameValue+"</b>");
		 }
		 
   		// Html.fromHtml turns each <b> wrapper into a bold span.
   		return Html.fromHtml(_parsedMessage);
   	}

	
	   /*getBatteryLevelString()
	 	 * 
	 	 *returns a string containing the battery level in percent
	 	 * */ 
		private String getBatteryLevelString()
		{
			return Globals._batteryLevel+"%";
		}
		
		   /*getBatteryTempString()
	 	 * 
	 	 *returns a string containing the battery temperature formated
	 	 *according to user settings  
	 	 * */ 
		private String getBatteryTempString()
		{
			String returnValue = "";
			// A _units of 0 gives Celsius. Any other value converts to Fahrenheit, with the int
			// cast truncating, e.g. 25 -> 1.8*25+32 = 77.
			if (Globals._units==0) returnValue = Globals._batteryTemp+"\u2103";
			else returnValue = (int) (1.8 * Globals._batteryTemp + 32.0)+"\u2109";
			return returnValue;
		}
		  /*getGsmSignalString()
	 	 * 
	 	 *returns a string containing the signal strength in percent
	 	 * */ 
		private String getGsmSignalString()
		{
			return Globals._signalLevel+"%";
		}
		  /*getAltitudeString()
	 	 * 
	 	 *returns a string containing the altitude formated
	 	 *according to user settings  
	 	 * */ 
		private String getAltitudeString()
		{
			double altitude = Globals._altitude;
			String distanceUnit = "m";
	        if (Globals._units==1)
	        {
	        	// Feet use a 3.28 factor and the cast truncates, e.g. 100 m -> 328ft and 3 m ->
	        	// 9.84 -> 9ft. Only _units == 1 switches.
	        	altitude =  altitude * 3.28;
	        	distanceUnit = "ft";
	        }
			return ((int) altitude) + distanceUnit;
		}
		
		  /*getGpsPositionString()
	 	 * 
	 	 *returns a string containing the gps position formated
	 	 *according to user settings  
	 	 * */ 
		private String getGpsPositionString()
		{
			// Both zero is the unset default; it is returned untrimmed as "0.0, 0.0".
			if (Globals._latitude == 0.0  && Globals._longitude ==0.0 )
			{
				return Globals._latitude+", "+Globals._longitude;
			}
			//truncate each coordinate to at most 7 characters
			String latitude = Globals._latitude+"";
			String longitude = Globals._longitude+"";
			// The seven characters include the sign and the integer digits, e.g. 45.7652341 ->
			// 45.7652 and -122.4194155 -> -122.41.
			return latitude.substring(0,Math.min(7, latitude.length()))+", "+longitude.substring(0,Math.min(7, longitude.length())); 
		}
		  /*getSpeedString()
	 	 * 
	 	 *returns a string containing the speed formated
	 	 *according to user settings  
	 	 * */     
		private String getSpeedString()
		{
			double speed = Globals._speed;
			String speedUnit = "km/h";
	        if (Globals._units==1)
	        {
	        	speed = speed * 0.621371192;
	        	speedUnit = "mph";
	        }
	        // Speed is not rounded: 10 km/h reads 10.0km/h, or 6.21371192mph in imperial.
	        return speed + speedUnit;
		}
		  /*getAccuracyString()
	 	 * 
	 	 *returns a string containing the accuracy formated
	 	 *according to user settings  
	 	 * */ 
		private String getAccuracyString()
		{
			double accuracy = Globals._accuracy;
			String distanceUnit = "m";
	        if (Globals._units==1)
	        {
	        	accuracy = accuracy * 3.28;
	        	distanceUnit = "ft";
	        }
	        // Same 3.28 factor and truncation as altitude, e.g. 12 m -> 39.36 -> 39ft.
	        return ((int) accuracy)+ distanceUnit;
		}
		 
		  /*getLocationString()
	 	 * 
	 	 *returns a string containing the location
	 	 * */ 
		private String getLocationString()
		{
			// Returned exactly as stored; its default is an empty string.
			return Globals._location; 
		}
}
