/*
 * Enables or disables the MediaButtonReceiver component to match the headset setting, doing the
 * package manager call on its own thread.
 */
package tw.com.privaza.hkradio;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import tw.com.privaza.hkradio.controller.MediaButtonReceiver;

/**
 * Turns the headset key receiver on or off as the headset setting says.
 */
public class PlugInRefreshThread extends Thread {
	private final Context context;

	public PlugInRefreshThread(SettingsActivity activity) {
		// Holds only the application context, so the thread keeps no reference to the settings
		// screen.
		context = activity.getApplicationContext();
	}

	@Override
	public void run() {
		// DONT_KILL_APP keeps the running app process alive while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName(context, MediaButtonReceiver.class),
				SettingsActivity.isPlugInHeadset(context) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
