/*
 * Static helpers that release the player by sending a prestop action through
 * NetworkChangeReceiver, and that find the recording folder under the app's external files
 * directory, creating it when it is missing.
 */
package tw.com.privaza.hkradio.model;

import android.content.Context;

import java.io.File;

import tw.com.privaza.hkradio.R;
import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;

public class MediaPlayerHelper {
	// 停止播放並釋放播放器
	public static void releasePlayer(Context context) {
		NetworkChangeReceiver.sendAction(context, "radio.action.prestop");
	}

	// 錄音資料夾
	public static File getRecordingFolder(Context context) {
		File folder = new File(context.getExternalFilesDir(null),
				context.getResources().getString(R.string.recorder_folder));
		folder.mkdirs();
		return folder;
	}

	public static String getDefaultPath(Context context) {
		return new File(getRecordingFolder(context), "record.mp3").getAbsolutePath();
	}
}
