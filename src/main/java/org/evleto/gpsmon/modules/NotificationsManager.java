package org.evleto.gpsmon.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.evleto.gpsmon.activities.SplashScreenActivity;

/*NotificationsManager*
 * 
 * This class is used to show on the top bar the notifications.
 * 
 * */

public class NotificationsManager {

	  /*updateNotification(Context ctx, String title, String message)
     * 
     *updating notification class
     * */ 
	public static void updateNotification(Context ctx, String title, String message)
	{
		//get manager service
		NotificationManager nm = 	(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		//make pending intent
		PendingIntent pi = PendingIntent.getActivity(ctx, 1,new Intent(ctx, SplashScreenActivity.class), 0);
		//update notification
		Globals.note = new Notification.Builder(ctx).setSmallIcon(Globals.note.icon).setTicker(Globals.note.tickerText)
				.setWhen(Globals.note.when).setContentTitle(title).setContentText(message).setContentIntent(pi).build();
		// With auto-cancel, the notification is removed when the user taps it.
		Globals.note.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1337 makes each call replace the previous notification instead of adding
		// another.
		nm.notify(1337, Globals.note);
	}
}
