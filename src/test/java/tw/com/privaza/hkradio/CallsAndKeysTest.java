/*
 * Robolectric tests of how playback reacts to phone calls, to headphones becoming noisy and to
 * media button keys. A RadioTestSupport is made for each test and closed after it. It sets a
 * mobile network, serves the looping tone and hands queued service intents to RadioService.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelPlaylist;

@RunWith(RobolectricTestRunner.class)
public class CallsAndKeysTest {
	private final RadioTestSupport support = new RadioTestSupport();

	@After
	public void close() {
		support.close();
	}

	/**
	 * Sends a down event and then an up event for the key as media-button broadcasts. It then
	 * idles the main looper so the receivers run and any startService calls they make are queued.
	 */
	private void pressKey(int keyCode) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			support.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the oldest queued startService intent. If none is queued, this throws
	 * NullPointerException.
	 */
	private String nextServiceAction() {
		return shadowOf(support.app).getNextStartedService().getAction();
	}

	private void phone(String state) {
		support.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	@Test
	public void callPausesAndIdleResumesThenUnplugPauses() throws Exception {
		support.play(support.startServer(), "新聞台");
		assertTrue(support.waitForStage("P", 10000));

		// A ringing call should move the stage from P to H. The notification should show the pause
		// text followed by the audio-focus-lost text.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(support.waitForStage("H", 3000));
		assertEquals(support.app.getString(R.string.play_pause) + support.app.getString(R.string.audio_focus_lost),
				support.notificationText());

		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(support.waitForStage("P", 10000));

		// After the idle state has resumed playback, a becoming-noisy broadcast should pause to
		// stage A.
		support.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertTrue(support.waitForStage("A", 3000));
	}

	@Test
	public void nextOnTheLastChannelWrapsToTheFirst() {
		support.addChannel("101", "新聞台", "新聞", "http://127.0.0.1:9/news");
		support.addChannel("201", "音樂台", "音樂", "http://127.0.0.1:9/music");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Index 1 is the last of the two channels, so NEXT should wrap to index 0.
		ChannelPlaylist.currentIndex = 1;

		pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);

		assertEquals(0, ChannelPlaylist.currentIndex);
		assertEquals("新聞台", AppPrefs.getStationName(support.app));
		// Moving to the next channel should queue exactly a prestop and then a start.
		assertEquals("radio.action.prestop", nextServiceAction());
		assertEquals("radio.action.start", nextServiceAction());
		assertNull(shadowOf(support.app).getNextStartedService());
	}

	@Test
	public void headsetHookTogglesBetweenPlayingAndPaused() {
		// The stage is set directly and no service is built, so this test checks only which action
		// the hook key queues for each stage.
		AppPrefs.setPlayStage(support.app, "P");
		pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals("radio.action.pause", nextServiceAction());

		AppPrefs.setPlayStage(support.app, "A");
		pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals("radio.action.start", nextServiceAction());
		assertNull(shadowOf(support.app).getNextStartedService());
	}
}
