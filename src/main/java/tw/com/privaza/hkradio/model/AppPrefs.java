/*
 * Wraps the default SharedPreferences with typed getters and setters for the play, record, channel
 * and update keys. Each setter writes with commit, so the value is stored when it returns. Missing
 * keys default to stage "S", record state "S", track "1", recording false and empty strings
 * otherwise.
 */
package tw.com.privaza.hkradio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The play state that RadioService and the screens share, kept in the app's default preferences.
 * Play stages: A paused, F network failed, P playing, H phone or focus, T cannot play, S stopped,
 * C cancelled. Record states: S a stream, R a recording played back.
 */
@SuppressWarnings("deprecation")
public class AppPrefs {
	/**
	 * Order matches the array getUpdateInfo returns, index 0 version through index 8 time.
	 */
	static final String[] UPDATE_KEYS = { "updateVersion", "updateTitle", "updateBody",
			"updateUrl", "updateDate", "updateAuthor", "updateNote", "updateStatus", "updateTime" };

	/**
	 * Each call fetches the default preferences; Android caches that object per process, so every
	 * lookup shares one store.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Callers that chain puts on this editor must commit or apply it themselves.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		return prefs(context).edit();
	}

	public static String getPlayStage(Context context) {
		return prefs(context).getString("playStage", "S");
	}

	public static void setPlayStage(Context context, String stage) {
		// commit blocks until written, so a reader right after sees the new stage.
		getEditor(context).putString("playStage", stage).commit();
	}

	public static String getRecordState(Context context) {
		return prefs(context).getString("recordState", "S");
	}

	public static void setRecordState(Context context, String state) {
		getEditor(context).putString("recordState", state).commit();
	}

	public static String getLastEvent(Context context) {
		return prefs(context).getString("lastEvent", "");
	}

	// 儲存選擇的頻道
	public static void saveChannel(Context context, String stage, String channelId,
			String categoryName, String url, String channelName) {
		// One commit writes the channel and stage together, resets record state to "S" and copies
		// the id into lastChannel; a caller needing "R" sets it afterwards, as RecordingList does.
		getEditor(context).putString("playStage", stage).putString("channelId", channelId)
				.putString("categoryName", categoryName).putString("streamUrl", url)
				.putString("stationName", channelName).putString("recordState", "S")
				.putString("lastChannel", channelId).commit();
	}

	public static String getLastChannel(Context context) {
		return prefs(context).getString("lastChannel", "");
	}

	public static void setLastChannel(Context context, String channelId) {
		getEditor(context).putString("lastChannel", channelId).commit();
	}

	public static String getStationName(Context context) {
		return prefs(context).getString("stationName", "");
	}

	public static String getStreamUrl(Context context) {
		return prefs(context).getString("streamUrl", "");
	}

	public static boolean isRecording(Context context) {
		return prefs(context).getBoolean("recording", false);
	}

	public static void setRecording(Context context, boolean recording) {
		getEditor(context).putBoolean("recording", recording).commit();
	}

	public static String getRecordFilePath(Context context) {
		return prefs(context).getString("recordFilePath", "");
	}

	/**
	 * Path and track number go in one commit, so a reader never sees one without the other.
	 */
	public static void setRecordFile(Context context, String path, String trackNumber) {
		getEditor(context).putString("recordFilePath", path).putString("trackNumber", trackNumber)
				.commit();
	}

	public static String getArtistName(Context context) {
		return prefs(context).getString("artistName", "");
	}

	public static String getTrackNumber(Context context) {
		// Defaults to "1" when no recording file has been saved.
		return prefs(context).getString("trackNumber", "1");
	}

	public static void setPlaying(Context context, boolean playing) {
		getEditor(context).putBoolean("playing", playing).commit();
	}

	// 更新資訊: version, title, body, url, date, author, note, status, time
	public static String[] getUpdateInfo(Context context) {
		String[] info = new String[UPDATE_KEYS.length];
		for (int i = 0; i < UPDATE_KEYS.length; i++) {
			// Missing keys read as empty strings, so the array always has one entry per key in
			// UPDATE_KEYS.
			info[i] = prefs(context).getString(UPDATE_KEYS[i], "");
		}
		return info;
	}

	public static void clearState(Context context) {
		// Resets stage to stopped, turns recording off and blanks the file path; the channel, URL
		// and station name stay for a later replay.
		getEditor(context).putString("playStage", "S").putBoolean("recording", false)
				.putString("recordFilePath", "").commit();
	}
}
