package org.evleto.gpsmon.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.android.internal.telephony.ISms;

import org.evleto.gpsmon.activities.MainMenuActivity;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.services.GPSMonService;
import org.evleto.gpsmon.stubs.MediaScannerProvider;
import org.evleto.gpsmon.stubs.SampleContactsProvider;
import org.evleto.gpsmon.stubs.TrackingServer;
import org.evleto.gpsmon.stubs.TwitterServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run, with Robolectric standing in for Android: the device's address book
 * (the stand-in contacts provider), media store, SMS service, compass and battery, the launcher that starts the manifest's launcher
 * activity, and what Android does for the app: starting the activities and services it asks for.
 * Robolectric's TabHost starts no tab activity, so each tab is started from its spec's intent.
 * start() is the README's start command; the tests use the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPSMonHost
{
	private static ServiceController<GPSMonService> service;
	private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();

	/** Launches the app from the launcher, lets the splash run its 3 s and follows it to the main menu. */
	public static MainMenuActivity launch()
	{
		Application app = startDevice();
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		MainMenuActivity mainMenu = start(shadowOf(splash).getNextStartedActivity());
		startServices();
		return mainMenu;
	}

	/** Sets up what the device has before any app runs: its providers, SMS service, compass and battery. */
	public static Application startDevice()
	{
		activities.clear();
		Robolectric.setupContentProvider(SampleContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(MediaScannerProvider.class, MediaStore.AUTHORITY);
		// the phone's SMS service, which SmsManager asks for the subscription to send on
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getName().equals("asBinder")
						? new Binder() : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
		Application app = RuntimeEnvironment.getApplication();
		// the phone's compass, read through the orientation sensor
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		return app;
	}

	/** Starts the activity an intent names, as Android does, up to resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent)
	{
		try
		{
			Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
			activities.put(controller.get(), controller);
			return controller.get();
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** Brings an activity back to the front, as Android does when the one started over it finishes. */
	public static void returnTo(Activity activity)
	{
		activities.get(activity).pause().resume();
	}

	/** Hands a running activity a new intent, as Android does for a singleTask activity. */
	public static void newIntent(Activity activity, Intent intent)
	{
		activities.get(activity).newIntent(intent);
	}

	/** Creates GPSMonService on its first start and delivers each start and stop the app asked for. */
	public static GPSMonService startServices()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			if (service == null) service = Robolectric.buildService(GPSMonService.class, intent).create();
			service.startCommand(0, 1);
		}
		if (shadowOf(app).getNextStoppedService() != null) stopService();
		return service == null ? null : service.get();
	}

	/** Ends the service, as Android does when it is stopped or the app's process ends. */
	public static void stopService()
	{
		if (service != null) service.destroy();
		service = null;
	}

	public static List<TabHost.TabSpec> tabs()
	{
		return ReflectionHelpers.getField(shadowOf(Globals.tabHost), "tabSpecs");
	}

	/** Switches to tab index and starts its activity from its spec's intent. */
	public static <T extends Activity> T startTab(int index)
	{
		Globals.tabHost.setCurrentTab(index);
		return start(shadowOf(tabs().get(index)).getContentAsIntent());
	}

	/** The texts on screen, one a line: each shown text view, and the label of each image button. */
	static void collectText(View view, StringBuilder text)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ImageView && view.getContentDescription() != null)
			text.append('[').append(view.getContentDescription()).append("]\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
	}

	static void screenshot(Activity activity, File file) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The start command: launches the app and shows each tab, its text printed and its screenshot under target/screens/. */
	@Test
	public void start() throws Exception
	{
		TrackingServer trackingServer = new TrackingServer(80);
		TwitterServer twitterServer = new TwitterServer();
		twitterServer.useForTwitter4j();
		launch();
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int i = 0; i < tabs().size(); i++)
		{
			Activity tab = startTab(i);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			StringBuilder text = new StringBuilder();
			collectText(tab.getWindow().getDecorView(), text);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
			{
				text.append("(dialog) ").append(shadowOf(dialog).getMessage()).append('\n');
				dialog.dismiss();
			}
			File screen = new File(screens, (i + 1) + "-" + tab.getClass().getSimpleName() + ".png");
			screenshot(tab, screen);
			System.out.println("== Tab " + (i + 1) + ": " + tabs().get(i).getTag() + " (" + tab.getClass().getSimpleName() + "), " + screen + "\n" + text);
		}
		stopService();
		twitterServer.stop();
		trackingServer.stop();
	}
}
