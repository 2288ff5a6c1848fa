/*
 * Runs as a started service that, from onCreate to onDestroy, keeps listeners registered for
 * battery broadcasts, incoming SMS, signal and call state, GPS fixes and the orientation sensor,
 * each writing its reading into Globals. Incoming SMS and missed calls both go through autoReply,
 * which checks the settings, the permanent contacts list and SpamHandler before sending, logging
 * to the database and updating the notification. Each onStartCommand restarts the tracking timer
 * on the Handler stored in Globals, and the task reposts itself while logging or tracking is
 * enabled. onCreate must run first, since it sets _settings, the managers and the handler the rest
 * use.
 */
package org.evleto.gpsmon.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.activities.LocationScreenActivity;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.Contact;
import org.evleto.gpsmon.modules.ContactsManager;
import org.evleto.gpsmon.modules.CustomMessageParser;
import org.evleto.gpsmon.modules.DatabaseHandler;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.modules.Log;
import org.evleto.gpsmon.modules.NotificationsManager;
import org.evleto.gpsmon.modules.PermanentContactsListManager;
import org.evleto.gpsmon.modules.SpamHandler;
import org.evleto.gpsmon.modules.TrackingLogDatabaseHandler;
import org.evleto.gpsmon.modules.TrackingLogEntry;

/* GPSMONSERVICE
 * 
 * Function: keeps the battery, signal, location and heading readings in Globals, auto-replies by
 * SMS to incoming SMS and missed calls while IS_RUNNING is on, and every tracking interval logs
 * and sends the current position.
 * 
 * */
public class GPSMonService extends Service
{
	/**
	 * Opened once in onCreate but read again at each event, so a changed setting applies to the
	 * next SMS, call or tracking run.
	 */
	private SharedPreferences _settings;
	private TelephonyManager _telephonyManager;
	private LocationManager _locationManager;
	private SensorManager _sensorManager;
	/**
	 * The number of the call that is ringing, until the phone goes idle again.
	 */
	private String _ringingNumber;
	/**
	 * Set when the ringing call goes off hook. Read when the phone goes idle, to tell an answered
	 * call from a missed one.
	 */
	private boolean _isCallAnswered;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Globals._isGPSMonServiceRunning = true;
		_settings = getSharedPreferences(AppSettings.SETTINGS_NAME, MODE_PRIVATE);
		// Read once per service creation. It defaults to 300000 ms, five minutes, when the setting
		// was never saved.
		Globals.TRACKING_LOG_UPDATE_INTERVAL = _settings.getInt("TRACKING_LOG_UPDATE_INTERVAL", 300000);
		Globals.note = new Notification(R.drawable.icon, "GPSMon auto-reply", System.currentTimeMillis());

		// Started at boot the splash has not run, so the contacts to answer are loaded here.
		if (Globals._permanentContactsLists == null)
		{
			// Each phone contact is copied with Contact.newContact into the list that autoReply
			// searches.
			Globals._permanentContactsLists = new ArrayList<Contact>();
			for (Contact contact : ContactsManager.newInstance(this).getAllPhoneContacts())
				Globals._permanentContactsLists.add(Contact.newContact(contact));
			Globals.permanentContactsManager = PermanentContactsListManager.newInstance(this);
		}

		// Battery changes are sticky broadcasts, so this registration delivers the latest one at
		// once and Globals has a level before the next change.
		registerReceiver(_batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(_smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		_telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// One listen call subscribes to both signal strength and call state by OR-ing the two
		// flags.
		_telephonyManager.listen(_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE);

		_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With 0 ms and 0 m, every GPS fix the provider reports reaches the listener.
		_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locationListener);

		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		_sensorManager.registerListener(_headingListener, _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);

		// The Handler binds to the thread running onCreate, so the tracking task runs on the main
		// thread.
		Globals._trackingLogHandler = new Handler();
		Globals.trackingLogTask = _trackingTask;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Removing first leaves one pending run, so a repeated start restarts the full interval
		// instead of adding a second cycle. START_STICKY asks Android to recreate the service
		// after its process is killed.
		Globals._trackingLogHandler.removeCallbacks(_trackingTask);
		Globals._trackingLogHandler.postDelayed(_trackingTask, Globals.TRACKING_LOG_UPDATE_INTERVAL);
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Each registration made in onCreate is undone here, starting with the pending tracking
		// run.
		Globals._trackingLogHandler.removeCallbacks(_trackingTask);
		unregisterReceiver(_batteryReceiver);
		unregisterReceiver(_smsReceiver);
		_telephonyManager.listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
		_locationManager.removeUpdates(_locationListener);
		_sensorManager.unregisterListener(_headingListener);
		Globals._isGPSMonServiceRunning = false;
	}

	/*autoReply(String phoneNumber, String logType)
	 * 
	 *answers an accepted contact, or an unknown number when ACCEPT_UNKNOWN is on, with the
	 *parsed custom message, then logs the reply and updates the notification
	 * */
	private void autoReply(String phoneNumber, String logType)
	{
		// Nothing is sent while the IS_RUNNING switch is off, which is its default.
		if (!_settings.getBoolean(AppSettings.IS_RUNNING, false)) return;

		String contactName = null;
		// Every accepted contact with a number that PhoneNumberUtils.compare matches sets the
		// name, so when there are duplicates the last one in the list wins. Unaccepted contacts
		// never match.
		for (Contact contact : Globals._permanentContactsLists)
		{
			for (String contactNumber : contact.getContactPhoneNumbers())
			{
				if (contact.isAccepted() && PhoneNumberUtils.compare(contactNumber, phoneNumber))
					contactName = contact.getContactName();
			}
		}
		// An empty name marks an unknown sender, and the notification then shows the number
		// instead.
		if (contactName == null)
		{
			if (!_settings.getBoolean("ACCEPT_UNKNOWN", false)) return;
			contactName = "";
		}

		// The number is recorded before the check. When SpamHandler reports spam, nothing is sent,
		// logged or notified.
		SpamHandler.registerNewData(phoneNumber);
		if (SpamHandler.spamDetected()) return;

		String message = new CustomMessageParser(this).getParsedMessage(contactName);
		// An empty parsed message sends nothing and leaves no log.
		if (message.length() == 0) return;
		SmsManager sms = SmsManager.getDefault();
		// The Celsius and Fahrenheit degree signs become plain C and F. divideMessage then splits
		// the text into as many SMS parts as it needs, and they are sent as one multipart message
		// with no sent or delivery intents.
		sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message.replace("\u2103", "C").replace("\u2109", "F")), null, null);

		// Each reply adds one row: the name (empty when unknown), the number, SMS or CALL, and the
		// current time.
		DatabaseHandler dbHandler = new DatabaseHandler(this);
		dbHandler.insert(new Log(contactName, phoneNumber, logType, TrackingLogEntry.now()));
		dbHandler.releaseResources();

		NotificationsManager.updateNotification(this, "GPSMon auto-reply",
				"Replied to " + (contactName.equals("") ? phoneNumber : contactName) + " (" + logType + ")");
	}

	private final BroadcastReceiver _smsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// With ACCEPT_SMS off, its default, incoming texts are ignored even while IS_RUNNING
			// is on. Missed calls don't check this switch.
			if (!_settings.getBoolean("ACCEPT_SMS", false)) return;
			// The parts of one long message all come from the same sender, so the first tells who.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			autoReply(SmsMessage.createFromPdu((byte[]) pdus[0]).getOriginatingAddress(), "SMS");
		}
	};

	private final BroadcastReceiver _batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// This is a percent of the scale: level 80 and scale 100 give 80. Integer division
			// drops fractions, and a missing level gives -1 with the default scale.
			Globals._batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
					/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// The temperature comes in tenths of a degree Celsius.
			Globals._batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Only CHARGING and FULL count as charging. DISCHARGING, NOT_CHARGING and UNKNOWN do
			// not.
			Globals._isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		}
	};

	private final PhoneStateListener _phoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			// GSM reports 0 to 31 asu, 99 when unknown.
			int asu = signalStrength.getGsmSignalStrength();
			// An unknown reading counts as no signal.
			if (asu == 99) asu = 0;
			// For example, asu 15 gives 15*100/31 = 48 percent and -113 + 30 = -83 dBm, and asu 31
			// gives 100 percent and -51 dBm.
			Globals._signalLevel = asu * 100 / 31;
			Globals._signalLevelDbm = -113 + 2 * asu;
		}

		/**
		 * A call that rings and goes idle without going off hook was missed.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				// For example, RINGING from a number then IDLE sends a CALL reply, while RINGING,
				// OFFHOOK, IDLE sends none.
				_ringingNumber = incomingNumber;
				_isCallAnswered = false;
			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
			{
				_isCallAnswered = true;
			}
			else if (_ringingNumber != null)
			{
				// An outgoing call goes OFFHOOK and IDLE with no ringing number, so it never
				// reaches here. Clearing the number limits each call to one reply.
				if (!_isCallAnswered) autoReply(_ringingNumber, "CALL");
				_ringingNumber = null;
			}
		}
	};

	private final LocationListener _locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			Globals._latitude = location.getLatitude();
			Globals._longitude = location.getLongitude();
			// Altitude and accuracy are truncated to whole metres.
			Globals._altitude = (int) location.getAltitude();
			Globals._accuracy = (int) location.getAccuracy();
			// m/s to km/h, the unit the message parser prints
			Globals._speed = location.getSpeed() * 3.6;
			try
			{
				// This asks for one address. On an IOException or an empty result,
				// Globals._location keeps its earlier value.
				List<Address> addresses = new Geocoder(GPSMonService.this, Locale.ENGLISH)
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) Globals._location = addresses.get(0).getAddressLine(0);
			}
			catch (IOException e) {}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	private final SensorEventListener _headingListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// The orientation sensor gives the azimuth, in degrees from north, first.
			Globals._heading = event.values[0];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	/**
	 * Writes a tracking log entry (logging on) and sends the position to the tracking server
	 * (tracking on), then runs again after the interval while either is on.
	 */
	private final Runnable _trackingTask = new Runnable()
	{
		public void run()
		{
			// Both switches are read on each run, so turning them off takes effect at the next
			// run.
			boolean isLoggingEnabled = _settings.getBoolean(AppSettings.LOGGING_ENABLED, false);
			boolean isTrackingEnabled = _settings.getBoolean(AppSettings.TRACKING_ENABLED, false);
			if (isLoggingEnabled)
			{
				TrackingLogDatabaseHandler trackingLogDatabase = new TrackingLogDatabaseHandler(GPSMonService.this);
				trackingLogDatabase.insert(TrackingLogEntry.currentTrackingLog());
				trackingLogDatabase.releaseResources();
			}
			// The HTTP request goes through LocationScreenActivity's static helper, using the same
			// settings.
			if (isTrackingEnabled) LocationScreenActivity.createTrackingServerHttpRequest(_settings);
			// With both switches off the task stops posting itself, and only the next
			// onStartCommand starts the cycle again.
			if (isLoggingEnabled || isTrackingEnabled)
				Globals._trackingLogHandler.postDelayed(this, Globals.TRACKING_LOG_UPDATE_INTERVAL);
		}
	};
}
