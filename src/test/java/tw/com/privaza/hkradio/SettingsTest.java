/*
 * Robolectric tests of how settings reach playback: SettingsActivity clamps the buffer values it
 * stores, changing the headset and audio-focus keys while playing sends the service through stage
 * A and back to P with both receivers disabled, and on Wi-Fi the Wi-Fi buffer reaches the player.
 * Each test uses its own RadioTestSupport, which is closed after it.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tw.com.privaza.hkradio.controller.MediaButtonReceiver;
import tw.com.privaza.hkradio.controller.PhoneStateChangeReceiver;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {
	private final RadioTestSupport support = new RadioTestSupport();
	/**
	 * SettingsActivity writes to these default preferences, so the tests read its results here and
	 * also set their inputs here.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(support.app);

	@After
	public void close() {
		support.close();
	}

	@Test
	public void buffersAreKeptWithin1024And4096() {
		// setText goes through the activity's own handling, so the test expects 9999 to be stored
		// as 4096 and 12 as 1024.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditTextPreference) activity.findPreference("wifi_buffer")).setText("9999");
		((EditTextPreference) activity.findPreference("mobile_buffer")).setText("12");
		assertEquals("4096", prefs.getString("wifi_buffer", ""));
		assertEquals("1024", prefs.getString("mobile_buffer", ""));
	}

	@Test
	public void audioFocusChangeWhilePlayingRestartsAndAppliesHeadsetSetting() throws Exception {
		Robolectric.buildActivity(SettingsActivity.class).setup();
		support.play(support.startServer(), "新聞台");
		assertTrue(support.waitForStage("P", 10000));

		// One commit changes both keys at stage P, and the service must reach A within 3 seconds
		// and then P again.
		prefs.edit().putBoolean("plugInHeadset", false).putBoolean("audioFocusState", true).commit();

		assertTrue(support.waitForStage("A", 3000));
		assertTrue(support.waitForStage("P", 10000));
		PackageManager pm = support.app.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(support.app, MediaButtonReceiver.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(support.app, PhoneStateChangeReceiver.class)));
	}

	@Test
	public void wifiBufferReachesThePlayerOnWifi() throws Exception {
		support.setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
		// mobile_buffer gets a different value, so only choosing the Wi-Fi value can pass.
		prefs.edit().putString("wifi_buffer", "2048").putString("mobile_buffer", "4096").commit();
		support.play(support.startServer(), "新聞台");
		assertTrue(support.waitForStage("P", 10000));
		// The stored 2048 arrives as 2048 * 1024 = 2097152 in the player's private bufferSize,
		// which is read by reflection.
		assertEquals(2048 * 1024, (int) ReflectionHelpers.getField(support.service.get().player, "bufferSize"));
	}
}
