package org.evleto.gpsmon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** What the device and its user do in the tests: incoming SMS and calls, taps on dialogs and menus, time passing. */
public class Device
{
	/** Delivers an SMS from number as the radio does: an SMS_RECEIVED broadcast with its GSM deliver PDU. */
	public static void receiveSms(String number)
	{
		String digits = number.replace("+", "");
		StringBuilder pdu = new StringBuilder("0004").append(String.format("%02X91", digits.length()));
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) pdu.append(padded.charAt(i + 1)).append(padded.charAt(i));
		// PID, DCS, time stamp, then "hi" in two septets
		pdu.append("0000").append("62217150000000").append("02E834");
		byte[] bytes = new byte[pdu.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { bytes }).putExtra("format", "3gpp"));
		ShadowLooper.idleMainLooper();
	}

	/** A call from number that rings and stops without being answered. */
	public static void missCall(String number)
	{
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		ShadowLooper.idleMainLooper();
	}

	/** The last SMS the app sent since this was last asked, or null. */
	public static ShadowSmsManager.TextMultipartParams takeSentSms()
	{
		ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams sms = smsManager.getLastSentMultipartTextMessageParams();
		smsManager.clearLastSentMultipartTextMessageParams();
		return sms;
	}

	/** Taps the positive button of the dialog on screen. */
	public static void confirm()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps row index of a list, then the context menu's item. */
	public static void chooseFromContextMenu(ListView list, int index, int item)
	{
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(index), index, index);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** Ticks the check box of each given row of a contact list. */
	public static void tickContacts(ListView list, int... rows)
	{
		shadowOf(list).populateItems();
		for (int row : rows) ((CheckBox) list.getChildAt(row).findViewById(R.id.check)).performClick();
	}

	/** Lets the main looper run, and other threads work, until done holds or seconds pass. */
	public static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) return false;
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return true;
	}
}
