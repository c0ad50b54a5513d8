/*
 * Checks that the main screen shows two stored channels under their categories and that the
 * options menu holds four items with their titles. It then renders the screen at 480x800.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/** The start: also writes what the main screen shows to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensWithChannelsUnderCategoriesAndMenu() throws Exception {
		// Only the constructor's side effects and addChannel are used here. Nothing is closed,
		// because no server or service is started.
		RadioTestSupport support = new RadioTestSupport();
		support.addChannel("101", "新聞台", "新聞", "http://127.0.0.1:9/news");
		support.addChannel("201", "音樂台", "音樂", "http://127.0.0.1:9/music");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ExpandableListAdapter adapter = ((ExpandableListView) activity
				.findViewById(R.id.channelListView)).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Groups follow ChannelList's sorted category order, so 新聞 is group 0 and 音樂 is group 1,
		// each with its one channel as child 0.
		assertEquals("{name=新聞}", adapter.getGroup(0).toString());
		assertEquals("{name=新聞台}", adapter.getChild(0, 0).toString());
		assertEquals("{name=音樂}", adapter.getGroup(1).toString());
		assertEquals("{name=音樂台}", adapter.getChild(1, 0).toString());

		Menu menu = new RoboMenu(activity);
		// onCreateOptionsMenu is called directly on a RoboMenu so its items can be counted and
		// looked up by id.
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals(activity.getString(R.string.menu_search), menu.findItem(R.id.menu_search).getTitle());
		assertEquals(activity.getString(R.string.menu_recordings), menu.findItem(R.id.menu_recordings).getTitle());
		assertEquals(activity.getString(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle());
		assertEquals(activity.getString(R.string.menu_update), menu.findItem(R.id.menu_update).getTitle());

		View screen = activity.getWindow().getDecorView();
		// Measure and layout must come before draw, or the views have no size to draw at. NATIVE
		// graphics mode makes the canvas produce real pixels.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
