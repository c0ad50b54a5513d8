package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's notification builder under its shrunk name: hands each
 * call on to android.app.Notification.Builder.
 */
@SuppressWarnings("deprecation")
public class bn {
	private final Notification.Builder builder;

	public bn(Context context) {
		builder = new Notification.Builder(context);
	}

	public bn a(RemoteViews content) {
		builder.setContent(content);
		return this;
	}

	public bn a(long when) {
		builder.setWhen(when);
		return this;
	}

	public bn b(int priority) {
		builder.setPriority(priority);
		return this;
	}

	public bn c(int visibility) {
		builder.setVisibility(visibility);
		return this;
	}

	public bn a(int smallIcon) {
		builder.setSmallIcon(smallIcon);
		return this;
	}

	public bn b(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public bn a(PendingIntent contentIntent) {
		builder.setContentIntent(contentIntent);
		return this;
	}

	public bn a(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	public bn a(String group) {
		builder.setGroup(group);
		return this;
	}

	public bn c(boolean groupSummary) {
		builder.setGroupSummary(groupSummary);
		return this;
	}

	public bn c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	public bn a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public bn b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public bn a(cb extender) {
		builder.extend(extender.extender);
		return this;
	}

	public Notification b() {
		return builder.build();
	}
}
