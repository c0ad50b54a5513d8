package android.support.v4.app;

import android.app.Notification;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's wearable extender under its shrunk name: an
 * android.app.Notification.WearableExtender.
 */
@SuppressWarnings("deprecation")
public class cb {
	final Notification.WearableExtender extender = new Notification.WearableExtender();

	// add action
	public cb a(bj action) {
		extender.addAction(action.action);
		return this;
	}

	// background
	public cb a(Bitmap background) {
		extender.setBackground(background);
		return this;
	}
}
