package org.evleto.gpsmon.modules;

import java.util.ArrayList;
import java.util.Date;

/* SPAMHANDLER
 * 
 * Function:this class is used as a helper to detect possible spam or malicious 
 * platform activity
 * 
 * */ 
public class SpamHandler 
{
	/**
	 * Static state shared by every caller; the log keeps at most one entry per number.
	 */
	private static ArrayList<SpamEntry> _spamLog = new ArrayList<SpamEntry>();
	private static SpamEntry _currentSpamEntry;
	private static Date _currentDate = null;
	
	/**
	 * In seconds; the millisecond difference is divided by 1000 before the comparison.
	 */
	private final static int MAX_SEC_FOR_SPAM = 60;
	private static boolean _isSpam = false;
	private static boolean _isAlreadyRegistered;
	
	/*registerNewData(String phoneNumber)
 	 * 
 	 *registers the given number and checks it for spam
 	 * */ 
	public static void registerNewData(String phoneNumber)
	{
		//used to avoid doubling numbers
		_isAlreadyRegistered = false;
		//get the date
		_currentDate = new Date();
		//register currentSpamdetails
		_currentSpamEntry = new SpamEntry(phoneNumber ,_currentDate.getTime());
		//call isspam
		_isSpam = isSpam();
		//in case it's manyly invoked just pick one of them
		if (_isAlreadyRegistered==false) _spamLog.add(_currentSpamEntry);
	}
	
	/*isSpam
 	 * 
 	 *returns if it's spam or not
 	 * */ 
	private static boolean isSpam()
	{
		for(int i=0; i<_spamLog.size(); i++)
		{
			String loggedNumber = _spamLog.get(i).get_phoneNumber();
			String currentNumber = _currentSpamEntry.get_phoneNumber();
			// The number check also matches two null numbers.
			if (loggedNumber == null ? currentNumber == null : loggedNumber.equals(currentNumber))
			{
				long timeBetweenCalls = _currentSpamEntry.get_timeStamp()-_spamLog.get(i).get_timeStamp();
				//set that call already exits to avoid doubling the numbers
				_isAlreadyRegistered=true;
				//check in mili seconds
				if (timeBetweenCalls/1000 < MAX_SEC_FOR_SPAM) return true;
				//if phone number already in list remove and set as new
				else 
				{
					// The entry moves to the end with the new time. The break is needed because
					// the list has just changed under the index loop.
					_spamLog.remove(i);
					_spamLog.add(_currentSpamEntry);
					break;
				}
			}	
		}
		
		return false;
	}
	
	/**
	 * Reflects only the most recent registerNewData call.
	 */
	public static boolean spamDetected()
	{
		return _isSpam;
	}
}
