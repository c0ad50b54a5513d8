/*
 * Dialog button listener that finishes the activity it was built with, whichever button was
 * pressed, leaving the main screen's refresh flag alone.
 */
package tw.com.privaza.hkradio;

import android.app.Activity;
import android.content.DialogInterface;

public class CancelRestoreListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	public CancelRestoreListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
