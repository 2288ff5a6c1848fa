/*
 * Tests the notify tab (tab 1). It sends the custom message by SMS to picked contacts and checks
 * an empty message and Unselect all. It also covers posting to a Facebook stub and the Twitter
 * sign-in and tweet against a local stub server, with a long click signing out of each. The
 * message template holds /name/ and /bat/ tags; the SMS replaces /name/ with the contact's name,
 * while the Facebook post and tweet use "contact".
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;

import org.evleto.gpsmon.Device;
import org.evleto.gpsmon.R;
import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.stubs.TwitterServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifyFriendTest
{
	private NotifyFriendScreenActivity notify;

	@Before
	public void openTab()
	{
		GPSMonHost.launch();
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit()
				.putString(AppSettings.CUSTOM_MESSAGE, "Hi /name/, battery /bat/").commit();
		notify = GPSMonHost.startTab(1);
		// Any SMS already recorded while the tab opened is taken here, so later takes see only
		// what each test sends.
		Device.takeSentSms();
	}

	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	/**
	 * Opens the contacts screen, ticks the given rows and goes back. It then returns to the notify
	 * tab so the tab sees the new selection.
	 */
	private void pickContacts(int... rows)
	{
		notify.findViewById(R.id.notify_select_contacts).performClick();
		ContactsScreenActivity contacts = GPSMonHost.start(shadowOf(notify).getNextStartedActivity());
		Device.tickContacts(contacts.findViewById(R.id.temp_contacts_list), rows);
		contacts.onBackPressed();
		GPSMonHost.returnTo(notify);
	}

	@Test
	public void messageGoesBySmsToThePickedContactsAfterConfirming()
	{
		notify.findViewById(R.id.notify_send_now).performClick();
		// Sending before any contact is picked only shows a toast.
		assertEquals("Select a couple of recipients first!", ShadowToast.getTextOfLatestToast());

		// Two rows give the count of 2 SMS to 2 contacts in the confirmation text.
		pickContacts(0, 2);

		notify.findViewById(R.id.notify_send_now).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are about to send 2 SMS's to 2 contact(s)", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click on the positive button run the sending.
		ShadowLooper.idleMainLooper();

		ShadowSmsManager.TextMultipartParams sms = Device.takeSentSms();
		assertEquals("+40721000002", sms.getDestinationAddress());
		// The parts are joined because the manager may send the message as several parts; /name/
		// becomes the contact's name and /bat/ becomes 80%.
		assertEquals("Hi Mihai Ionescu, battery 80%", String.join("", sms.getParts()));
		assertEquals("All messages have been sent!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyMessageIsNotSent()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit()
				.putString(AppSettings.CUSTOM_MESSAGE, "").commit();
		pickContacts(0, 2);

		notify.findViewById(R.id.notify_send_now).performClick();
		Device.confirm();

		assertNull(Device.takeSentSms());
		// The empty body shows its own toast first, and the general error toast follows it.
		assertTrue(ShadowToast.showedToast("Could not send empty body SMS"));
		assertEquals("An error ocurred during SMS sending!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unselectAllClearsThePickedContacts()
	{
		notify.findViewById(R.id.notify_select_contacts).performClick();
		ContactsScreenActivity contacts = GPSMonHost.start(shadowOf(notify).getNextStartedActivity());
		ListView list = contacts.findViewById(R.id.temp_contacts_list);
		Device.tickContacts(list, 1);
		// Unselect all clears the row ticked just before, so sending again finds no recipients.
		contacts.findViewById(R.id.unselect_all_button).performClick();
		contacts.onBackPressed();
		GPSMonHost.returnTo(notify);

		notify.findViewById(R.id.notify_send_now).performClick();
		assertEquals("Select a couple of recipients first!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPostsTheParsedMessageAndLongClickSignsOut()
	{
		// A long click while not signed in only reports that.
		notify.findViewById(R.id.notify_facebook_button).performLongClick();
		assertEquals("Not signed in to facebook!", ShadowToast.getTextOfLatestToast());

		notify.findViewById(R.id.notify_facebook_button).performClick();
		// The post is recorded in the Facebook stub's wallPosts list, and the latest post is
		// checked.
		assertEquals("Hi contact, battery 80%", Facebook.wallPosts.get(Facebook.wallPosts.size() - 1));
		assertEquals("Message posted on your Wall!", ShadowToast.getTextOfLatestToast());

		notify.findViewById(R.id.notify_facebook_button).performLongClick();
		assertEquals("Signed out of facebook!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterSignsInThenTweetsAndLongClickSignsOut() throws Exception
	{
		TwitterServer twitter = new TwitterServer();
		// Points the Twitter library at the local stub; the stub is stopped in finally.
		twitter.useForTwitter4j();
		try
		{
			notify.findViewById(R.id.notify_twitter_button).performClick();
			Activity prepare = GPSMonHost.start(shadowOf(notify).getNextStartedActivity());
			// The activity opens the browser only later, so the test waits for that start instead
			// of reading it at once.
			assertTrue(Device.waitFor(() -> shadowOf(prepare).peekNextStartedActivity() != null, 10));
			Intent browser = shadowOf(prepare).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());

			// the user approves on the page, which sends the browser back to the app's callback
			HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
			// Redirects are turned off so the callback URI can be read from the Location header
			// and handed to the activity as a new intent.
			page.setInstanceFollowRedirects(false);
			GPSMonHost.newIntent(prepare, new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));

			assertTrue(Device.waitFor(() -> prepare.isFinishing(), 10));
			// The tweet is the parsed message with " @sample_account" added at the end.
			assertEquals("Hi contact, battery 80% @sample_account", twitter.statuses.get(0));
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(notify);
			// The token is kept in the default shared preferences, not the app's settings file,
			// and the long click below removes it.
			assertTrue(prefs.contains("oauth_token"));

			notify.findViewById(R.id.notify_twitter_button).performLongClick();
			assertFalse(prefs.contains("oauth_token"));
			assertEquals("Signed out of twitter!", ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			twitter.stop();
		}
	}
}
