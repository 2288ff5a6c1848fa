package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evleto.gpsmon.host.GPSMonHost;
import org.evleto.gpsmon.modules.AppSettings;
import org.evleto.gpsmon.modules.CustomMessagesDatabaseHandler;
import org.evleto.gpsmon.modules.Globals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		assertEquals(5, GPSMonHost.tabs().size());
		assertTrue(GPSMonHost.startTab(0) instanceof StatusActivity);
		assertTrue(GPSMonHost.startTab(4) instanceof LocationScreenActivity);
		assertTrue(Globals._isGPSMonServiceRunning);
		// the address book's contacts with a number, sorted, and the sample messages of a first run
		assertEquals(3, Globals._tempContacts.size());
		assertEquals("Ana Popescu", Globals._tempContacts.get(0).getContactName());
		CustomMessagesDatabaseHandler messages = new CustomMessagesDatabaseHandler(RuntimeEnvironment.getApplication());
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
		assertFalse(Globals._tempContacts.get(0).isAccepted());
	}
}
