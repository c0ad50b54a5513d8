package tw.com.privaza.hkradio;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the restore screen; the main screen reloads its channels when it shows again.
 */
public class RestoreDismissListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	public RestoreDismissListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.needsRefresh = true;
		activity.finish();
	}
}
