/*
 * Provides the settings screen and static getters that read each setting from the default shared
 * preferences, each with its own default value. While the screen exists it listens for changes.
 * Toggling audio focus starts two helper threads, and changing reconnect or background-play
 * settings restarts playback; both happen only when the play stage is "P". Edits to the buffer
 * settings are clamped to the range 1024 to 4096. The listener is registered in onCreate and
 * removed in onDestroy.
 */
package tw.com.privaza.hkradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;
import tw.com.privaza.hkradio.model.AppPrefs;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private EditTextPreference wifiBufferPreference;
	private EditTextPreference mobileBufferPreference;

	// 取得是否使用插頭耳機
	public static boolean isPlugInHeadset(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("plugInHeadset", true);
	}

	// 取得是否使用自動重播
	public static boolean isAutoReplayChannel(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("autoReplayChannel", false);
	}

	// 取得WIFI緩存容量
	public static int getWifiBuffer(Context context) {
		// The stored text is trimmed and parsed, with a default of "1"; any text that is not a
		// number throws NumberFormatException to the caller.
		int buffer = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(context).getString("wifi_buffer",
						"1").trim());
		return buffer;
	}

	// 取得流動網絡緩存容量
	public static int getMobileBuffer(Context context) {
		int buffer = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"mobile_buffer", "1").trim());
		return buffer;
	}
	
	public static int getRecorderBitrate(Context context) {
		// Unlike the buffer getters, this value is not trimmed before parsing, and its default is
		// "64".
		int bitRate = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString("recorderBitrate", "64"));
		return bitRate;
	}

	// 取得是否使用自動重接
	public static boolean isAutoReconnect(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("autoReconnect", true);
	}

	// 取得是否使用音訊控制
	public static boolean isAudioFocusState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("audioFocusState", false);
	}

	// 取得是否使用後台播放
	public static boolean isLockedScreenBackground(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("lockedScreenBackground", true);
	}

	// 取得是否使用穿戴裝置
	public static boolean isWearEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("wearEnabled", false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);
		addPreferencesFromResource(R.xml.settings_pref);
		// Registering on the default preferences makes the listener see changes from any writer,
		// not only from this screen, until onDestroy unregisters it.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this);
		wifiBufferPreference = (EditTextPreference) findPreference("wifi_buffer");
		mobileBufferPreference = (EditTextPreference) findPreference("mobile_buffer");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("audioFocusState")) {
			if (AppPrefs.getPlayStage(getApplicationContext()).equals("P")) {
				new PlugInRefreshThread(SettingsActivity.this).start();
				new ReconnectThread(SettingsActivity.this).start();
			}
		} else if (key.equals("autoReconnect")
				|| key.equals("lockedScreenBackground")) {
			if (AppPrefs.getPlayStage(getApplicationContext()).equals("P")) {
				NetworkChangeReceiver.startPlayback(getApplicationContext());
			}
		} else if (key.equals("wifi_buffer") || key.equals("mobile_buffer")) {
			// An empty or non-numeric entry leaves buffer at 0, which is then clamped up to 1024.
			String output = sharedPreferences.getString(key, "0");
			if (output.trim().length() == 0)
				output = "0";
			int buffer = 0;
			try {
				buffer = Integer.parseInt(output.trim());
			} catch (Exception e) {
				System.out.println("Buffered size invalid");
			}

			// Example: "5000" becomes "4096", "abc" becomes "1024", and "2048" is left unchanged.
			// setText saves the clamped value, which calls this listener again; that value is in
			// range, so nothing more is written.
			if (key.equals("wifi_buffer")) {
				if (buffer > 4096) {
					wifiBufferPreference.setText("4096");
				} else if (buffer < 1024) {
					wifiBufferPreference.setText("1024");
				} else if (buffer <= 0) {
					wifiBufferPreference.setText("1024");
				}
			} else if (key.equals("mobile_buffer")) {
				if (buffer > 4096) {
					mobileBufferPreference.setText("4096");
				} else if (buffer < 1024) {
					mobileBufferPreference.setText("1024");
				} else if (buffer <= 0) {
					mobileBufferPreference.setText("1024");
				}
			}
		}
	}
}
