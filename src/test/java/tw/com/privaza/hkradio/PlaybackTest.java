package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.privaza.hkradio.model.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private final RadioTestSupport support = new RadioTestSupport();

	@After
	public void close() {
		support.close();
	}

	private View notificationView() {
		Notification notification = shadowOf(support.service.get()).getLastForegroundNotification();
		return notification.contentView.apply(support.app, new FrameLayout(support.app));
	}

	@Test
	public void tapPlaysAndNotificationPauses() throws Exception {
		support.addChannel("101", "新聞台", "新聞", support.startServer());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channelListView);

		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

		assertTrue(support.waitForStage("P", 10000));
		View view = notificationView();
		assertEquals(support.app.getString(R.string.play_current) + "新聞台",
				((TextView) view.findViewById(R.id.noti_text)).getText().toString());
		assertEquals(support.app.getString(R.string.play_current) + "新聞台",
				((TextView) activity.findViewById(R.id.textviewStatus)).getText().toString());

		view.findViewById(R.id.noti_pause).performClick();

		assertTrue(support.waitForStage("A", 5000));
		assertEquals(support.app.getString(R.string.play_pause) + "新聞台",
				((TextView) notificationView().findViewById(R.id.noti_text)).getText().toString());
	}
}
