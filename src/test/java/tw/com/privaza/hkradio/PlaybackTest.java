/*
 * Plays a channel by tapping it in the main list, then pauses and stops it from the foreground
 * notification's buttons. It checks the play stage and the status texts each time, and that the
 * service's wifi lock is released when the service is destroyed.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private final RadioTestSupport support = new RadioTestSupport();

	@After
	public void close() {
		support.close();
	}

	@Test
	public void tapPlaysAndNotificationPauses() throws Exception {
		support.addChannel("101", "新聞台", "新聞", support.startServer());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channelListView);

		// performItemClick takes a flat list position, so the packed position of group 0, child 0
		// is converted first.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

		assertTrue(support.waitForStage("P", 10000));
		assertEquals(support.app.getString(R.string.play_current) + "新聞台", support.notificationText());
		assertEquals(support.app.getString(R.string.play_current) + "新聞台",
				((TextView) activity.findViewById(R.id.textviewStatus)).getText().toString());

		// The button is clicked on the layout inflated from the last foreground notification. The
		// intent it starts reaches RadioService through waitForStage.
		support.notificationView().findViewById(R.id.noti_pause).performClick();

		assertTrue(support.waitForStage("A", 5000));
		assertEquals(support.app.getString(R.string.play_pause) + "新聞台", support.notificationText());

		support.notificationView().findViewById(R.id.noti_stop).performClick();
		assertTrue(support.waitForStage("S", 5000));
		// the service stopped itself: Android destroys it, and the wifi lock goes with it
		assertTrue(shadowOf(support.service.get()).isStoppedBySelf());
		// wifiLock is private, so it is read by reflection before destroy so that its state can be
		// checked afterwards.
		WifiManager.WifiLock wifiLock = ReflectionHelpers.getField(support.service.get(), "wifiLock");
		support.service.destroy();
		assertFalse(wifiLock.isHeld());
	}
}
