/*
 * Checks start-up. It covers the tabs of the main menu, the service flag, the loaded contacts and
 * sample messages, and permanent contact ids read back from settings. It also checks that the
 * splash screen opens the main menu exactly once and then finishes, and that a splash paused
 * before its delay opens the menu only after it resumes.
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.CustomMessagesDatabaseHandler;
import org.evleto.gpsmon.modules.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void stop()
	{
		GPSMonHost.stopService();
	}

	@Test
	public void splashOpensTheMainMenuWithItsTabsAndStartsTheService()
	{
		GPSMonHost.launch();

		// The main menu has five tabs; tab 0 is the status screen and tab 4 the location screen.
		assertEquals(5, GPSMonHost.tabs().size());
		assertTrue(GPSMonHost.startTab(0) instanceof StatusActivity);
		assertTrue(GPSMonHost.startTab(4) instanceof LocationScreenActivity);
		assertTrue(Globals._isGPSMonServiceRunning);
		// the address book's contacts with a number, sorted, and the sample messages of a first run
		assertEquals(3, Globals._tempContacts.size());
		assertEquals("Ana Popescu", Globals._tempContacts.get(0).getContactName());
		CustomMessagesDatabaseHandler messages = new CustomMessagesDatabaseHandler(RuntimeEnvironment.getApplication());
		// A first run stores five sample custom messages.
		assertEquals(5, messages.selectAll().size());
		messages.releaseResources();
	}

	@Test
	public void contactsChosenForAutoReplyAreAcceptedAgainOnTheNextStart()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.SETTINGS_NAME, 0).edit()
				.putString("PERMANENT_IDS", "1-2").commit();
		GPSMonHost.launch();

		assertTrue(Globals._permanentContactsLists.get(0).isAccepted());
		assertFalse(Globals._permanentContactsLists.get(1).isAccepted());
		assertTrue(Globals._permanentContactsLists.get(2).isAccepted());
		// Accepting a permanent contact does not mark the matching entry in the temporary contacts
		// list.
		assertFalse(Globals._tempContacts.get(0).isAccepted());
	}

	@Test
	public void splashOpensTheMainMenuOnceAndFinishes()
	{
		// Only the device is prepared here, so the splash can be built and timed directly.
		GPSMonHost.startDevice();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A second read finds nothing, which shows the menu was started only once.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// back from the main menu leaves the app instead of returning to the splash
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLeftBeforeItsTimeOpensTheMainMenuOnlyWhenBackInFront()
	{
		GPSMonHost.startDevice();
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		splash.pause();
		// Five seconds pass while paused and nothing is started, so the delay does not open the
		// menu in the background.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		splash.resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
