package org.evleto.gpsmon.modules;

/* SPAMENTRY
 * 
 * Function:single database entry for spam tracker
 * 
 * */

public class SpamEntry 
{
	private String _phoneNumber;
	/**
	 * Milliseconds since the epoch, as taken from Date.getTime in SpamHandler.
	 */
	private long _timeStamp;
	
	  /*SpamEntry(String phoneNumber, long timeStamp)
	 	 * 
	 	 *constructor
	 	 * */ 
	public SpamEntry(String phoneNumber, long timeStamp)
	{
		set_phoneNumber(phoneNumber);
		set_timeStamp(timeStamp);
	}

	/*get_phoneNumber()
 	 * 
 	 *returns phoneNumber
 	 * */ 
	public String get_phoneNumber() {
		return _phoneNumber;
	}

	/*set_phoneNumber(String phoneNumber)
 	 * 
 	 *sets phone number
 	 * */
	public void set_phoneNumber(String phoneNumber) {
		this._phoneNumber = phoneNumber;
	}
	
	/*get_timeStamp()
 	 * 
 	 *returns timestamp
 	 * */
	public long get_timeStamp() {
		return _timeStamp;
	}

	/*set_timeStamp(long timeStamp)
 	 * 
 	 *sets timeStamp
 	 * */
	public void set_timeStamp(long timeStamp) {
		this._timeStamp = timeStamp;
	}	
}
