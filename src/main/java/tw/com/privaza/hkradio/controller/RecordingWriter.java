/*
 * Creates an empty MP3 file for a new recording, named station_yyyyMMdd_HHmmss.mp3 in the
 * recordings folder, and saves its path and track number in AppPrefs.
 */
package tw.com.privaza.hkradio.controller;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.MediaPlayerHelper;

public class RecordingWriter {
	// 建立新的錄音檔, 記下路徑及音軌編號
	public static void start(Context context, String url, String stationName) throws IOException {
		File folder = MediaPlayerHelper.getRecordingFolder(context);
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(folder, stationName + "_" + time + ".mp3");
		file.createNewFile();
		// The track number is the folder's file count taken after the new file is created, so it
		// counts that file too.
		AppPrefs.setRecordFile(context, file.getAbsolutePath(),
				String.valueOf(folder.list().length));
	}
}
