/*
 * Tests how playback follows network changes and stream failures, using RadioTestSupport's local
 * server and its simulated active network. Playback starts through
 * NetworkChangeReceiver.startPlayback or through CONNECTIVITY_ACTION broadcasts. waitFor then
 * delivers service intents until the play stage, or a static of RadioService, PlayerState or
 * NetworkChangeReceiver, reaches the expected value.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;
import tw.com.privaza.hkradio.controller.PlayerState;
import tw.com.privaza.hkradio.controller.RadioService;
import tw.com.privaza.hkradio.model.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final RadioTestSupport support = new RadioTestSupport();

	@After
	public void close() {
		support.close();
	}

	@Test
	public void noNetworkThenNetworkBackThenLost() throws Exception {
		String url = support.startServer();
		// With no network before play, one deliver is enough: the start should end at stage F with
		// the network-unavailable toast.
		support.setNetwork(0, null);
		support.play(url, "新聞台");
		support.deliver();
		assertEquals("F", AppPrefs.getPlayStage(support.app));
		assertEquals(support.app.getString(R.string.network_unavailabl), ShadowToast.getTextOfLatestToast());

		// Wi-Fi coming back should resume to P. Losing it again should give F with the restart
		// hint in the notification, and mobile coming back should resume again.
		support.setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
		support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(support.waitForStage("P", 10000));

		support.setNetwork(0, null);
		support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(support.waitForStage("F", 5000));
		assertEquals(support.app.getString(R.string.changen_network_restart_hint), support.notificationText());

		support.setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(support.waitForStage("P", 10000));
	}

	@Test
	public void failingStreamIsTriedThreeTimesThenStaysAtT() throws Exception {
		String url = support.startServer();
		// audio focus on but refused: no media session is made for the error to update
		ReflectionHelpers.setStaticField(RadioService.class, "mediaSession", null);
		AppPrefs.getEditor(support.app).putBoolean("audioFocusState", true).commit();
		shadowOf((AudioManager) support.app.getSystemService(Context.AUDIO_SERVICE))
				.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		// In refuse mode the server answers 503, so every try fails. The retry count should reach
		// 3 with stage T.
		support.mode = "refuse";
		support.play(url, "新聞台");

		assertTrue(support.waitFor(() -> RadioService.bufferRetryCount == 3
				&& AppPrefs.getPlayStage(support.app).equals("T"), 15000));
		// The toast for the second try carries the try number and the network type name set by
		// setNetwork, MOBILE.
		assertTrue(ShadowToast.showedToast(support.app.getString(R.string.play_buffereing)
				+ "(Try:2)\r\n(Use>>MOBILE)"));
		assertEquals(support.app.getString(R.string.play_can_not), support.notificationText());
		// no fourth try, and connectivity changes are ignored after the error
		support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// assertFalse means the stage must stay T for the full 3 s, and no service intent may be
		// queued by the broadcast.
		assertFalse(support.waitFor(() -> !AppPrefs.getPlayStage(support.app).equals("T"), 3000));
		assertNull(shadowOf(support.app).getNextStartedService());

		// A manual start after the error should play again, reset the retry count to 1 and clear
		// both receiver flags.
		support.mode = "play";
		NetworkChangeReceiver.startPlayback(support.app);
		assertTrue(support.waitForStage("P", 10000));
		assertEquals(1, RadioService.bufferRetryCount);
		assertFalse(NetworkChangeReceiver.pauseNetworkChecks || NetworkChangeReceiver.blockNetworkRetry);
	}

	@Test
	public void stalledStreamRestartsOnlyWithAutoReconnect() throws Exception {
		support.play(support.startServer(), "新聞台");
		assertTrue(support.waitForStage("P", 10000));
		// In stall mode the connection stays open with no bytes, so PlayerState.stalled should
		// turn true. With autoReconnect not set, playback gets back to P.
		support.mode = "stall";
		assertTrue(support.waitFor(() -> PlayerState.stalled, 10000));
		assertTrue(support.waitForStage("P", 10000));

		// The server is still stalling, so the new connection stalls too. With autoReconnect off,
		// stalled must stay false for the whole 8 s.
		AppPrefs.getEditor(support.app).putBoolean("autoReconnect", false).commit();
		NetworkChangeReceiver.startPlayback(support.app);
		assertTrue(support.waitFor(() -> !PlayerState.stalled, 10000));
		assertFalse(support.waitFor(() -> PlayerState.stalled, 8000));
	}
}
