/*
 * Dialog button listener that reopens the main screen, then finishes the dialog's activity.
 */
package tw.com.privaza.hkradio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the main screen anew with the restored channels.
 */
public class RestoreResultListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	public RestoreResultListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP drops any screens stacked above an existing main screen in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
