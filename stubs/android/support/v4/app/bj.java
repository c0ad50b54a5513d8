package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * Stand-in for the support library's notification action under its shrunk name: an
 * android.app.Notification.Action.
 */
@SuppressWarnings("deprecation")
public class bj {
	final Notification.Action action;

	public bj(int icon, CharSequence title, PendingIntent intent) {
		action = new Notification.Action(icon, title, intent);
	}
}
