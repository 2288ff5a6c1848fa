package org.evleto.gpsmon.modules;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One tracking sample. Battery and signal default to -1, and the numeric position fields default
 * to 0 until set.
 */
public class TrackingLogEntry {

	private String _date;
	private int _batteryLevel = -1;
	private int _signalLevel = -1;
	private double _longitude = 0;
	private double _latitude = 0;
	private double _heading = 0;
	private double _altitude = 0;
	private double _speed = 0;
	private double _accuracy = 0;
	private String _location = "";
	/**
	 * HH is the 24-hour clock, so a sample at 14:30 on 3 March reads "yyyy.03.03 14:30". There are
	 * no seconds, so entries within the same minute share one date string.
	 */
	private static final String DATE_FORMAT_NOW = "yyyy.MM.dd HH:mm";

	/**
	 * constructor, stamps the entry with the current date
	 * 
	 * @param battery
	 *            level
	 * @param signal
	 *            strength
	 * @param lat
	 *            latitude of location
	 * @param longt
	 *            longitude of location
	 * @param heading
	 *            of location
	 * @param alt
	 *            altitude of location
	 * @param speed
	 *            speed
	 * @param acc
	 *            accuracy of location
	 * @param location
	 *            custom text
	 */
	public TrackingLogEntry(int battery, int signal, double lat, double longt, double heading,
			double alt, double speed, double acc, String location) {
		this._batteryLevel = battery;
		this._signalLevel = signal;
		this._longitude = longt;
		this._latitude = lat;
		this._heading = heading;
		this._altitude = alt;
		this._speed = speed;
		this._accuracy = acc;
		this._location = location;
		// The date is stamped when the object is built, not when it is stored.
		this.set_date(this.now());
	}
	
	/**
	 * Used when rebuilding entries from stored rows. It keeps the given date string as-is instead
	 * of restamping it with the current time.
	 */
	public TrackingLogEntry(int battery, int signal, double lat, double longt, double heading,
			double alt, double speed, double acc, String location, String date) {
		this._batteryLevel = battery;
		this._signalLevel = signal;
		this._longitude = longt;
		this._latitude = lat;
		this._heading = heading;
		this._altitude = alt;
		this._speed = speed;
		this._accuracy = acc;
		this._location = location;
		this.set_date(date);
	}
	
	/**
	 * Formats in the default time zone and locale. A new formatter per call means no formatter
	 * state is shared between callers.
	 */
	public static String now() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}

	/**
	 * Builds a Tracking Log entry from the current global values
	 * 
	 * @return TrackingLogEntry
	 */
	public static TrackingLogEntry currentTrackingLog() {
		// Copies the current Globals values field by field and stamps the entry with the present
		// time.
		return new TrackingLogEntry(Globals._batteryLevel,
				Globals._signalLevel, Globals._latitude, Globals._longitude, Globals._heading,
				Globals._altitude, Globals._speed, Globals._accuracy,
				Globals._location);
	}

	/**
	 * @return the _batteryLevel
	 */
	public int get_batteryLevel() {
		return _batteryLevel;
	}

	/**
	 * @param _batteryLevel
	 *            the _batteryLevel to set
	 */
	public void set_batteryLevel(int _batteryLevel) {
		this._batteryLevel = _batteryLevel;
	}

	/**
	 * @return the _signalLevel
	 */
	public int get_signalLevel() {
		return _signalLevel;
	}

	/**
	 * @param _signalLevel
	 *            the _signalLevel to set
	 */
	public void set_signalLevel(int _signalLevel) {
		this._signalLevel = _signalLevel;
	}

	/**
	 * @return the _longitude
	 */
	public double get_longitude() {
		return _longitude;
	}

	/**
	 * @param _longitude
	 *            the _longitude to set
	 */
	public void set_longitude(double _longitude) {
		this._longitude = _longitude;
	}

	/**
	 * @return the _latitude
	 */
	public double get_latitude() {
		return _latitude;
	}

	/**
	 * @param _latitude
	 *            the _latitude to set
	 */
	public void set_latitude(double _latitude) {
		this._latitude = _latitude;
	}

	/**
	 * @return the _heading
	 */
	public double get_heading() {
		return _heading;
	}

	/**
	 * @param _heading
	 *            the _heading to set
	 */
	public void set_heading(double _heading) {
		this._heading = _heading;
	}

	/**
	 * @return the _altitude
	 */
	public double get_altitude() {
		return _altitude;
	}

	/**
	 * @param _altitude
	 *            the _altitude to set
	 */
	public void set_altitude(double _altitude) {
		this._altitude = _altitude;
	}

	/**
	 * @return the _speed
	 */
	public double get_speed() {
		return _speed;
	}

	/**
	 * @param _speed
	 *            the _speed to set
	 */
	public void set_speed(double _speed) {
		this._speed = _speed;
	}

	/**
	 * @return the _accuracy
	 */
	public double get_accuracy() {
		return _accuracy;
	}

	/**
	 * @param _accuracy
	 *            the _accuracy to set
	 */
	public void set_accuracy(double _accuracy) {
		this._accuracy = _accuracy;
	}

	/**
	 * @return the _location
	 */
	public String get_location() {
		return _location;
	}

	/**
	 * @param _location
	 *            the _location to set
	 */
	public void set_location(String _location) {
		this._location = _location;
	}

	/**
	 * @return the _date
	 */
	public String get_date() {
		return _date;
	}

	/**
	 * @param _date
	 *            the _date to set
	 */
	public void set_date(String _date) {
		this._date = _date;
	}

}
