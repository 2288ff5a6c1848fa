package org.evleto.gpsmon.modules;

/* LOG CLASS
 * 
 * Function:this class is used as a base log for the incoming/outgoing sms/calls.
 * 
 * */
public class Log 
{
	private String _contactName;         //contact name
	private String _contactPhoneNumber;  //contact number
	private String _logType;             //type of log (call/sms)
	private String _date;                //time of log
	
	  /*Log(String contactName, String contactPhoneNumber, String logType, String date)
	 	 * 
	 	 *constructor
	 	 * */ 
	public Log(String contactName, String contactPhoneNumber, String logType, String date) 
	{
		set_contactName(contactName);
		set_contactPhoneNumber(contactPhoneNumber);
		set_logType(logType);
		set_date(date);
	}


	public String get_contactName() {
		return _contactName;
	}


	public void set_contactName(String _contactName) {
		this._contactName = _contactName;
	}


	public String get_contactPhoneNumber() {
		return _contactPhoneNumber;
	}


	public void set_contactPhoneNumber(String _contactPhoneNumber) {
		this._contactPhoneNumber = _contactPhoneNumber;
	}


	public String get_logType() {
		return _logType;
	}


	public void set_logType(String _logType) {
		this._logType = _logType;
	}


	public String get_date() {
		return _date;
	}


	public void set_date(String _date) {
		this._date = _date;
	}

}
