package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the support library's notification manager under its shrunk name: hands each
 * call on to android.app.NotificationManager.
 */
public class cr {
	private final NotificationManager manager;

	private cr(NotificationManager manager) {
		this.manager = manager;
	}

	public static cr a(Context context) {
		return new cr((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// cancel all
	public void a() {
		manager.cancelAll();
	}

	// notify
	public void a(int id, Notification notification) {
		manager.notify(id, notification);
	}
}
