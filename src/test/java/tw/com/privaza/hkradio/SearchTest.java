/*
 * Tests channel search: the suggestions provider matching names by a search term, and the results
 * screen playing a tapped channel. JUnit builds a new instance for each test, so the constructor
 * adds the two channels again for each one.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelSuggestionsProvider;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private final RadioTestSupport support = new RadioTestSupport();

	public SearchTest() {
		support.addChannel("101", "新聞台", "新聞", "http://127.0.0.1:9/news");
		support.addChannel("201", "音樂台", "音樂", "http://127.0.0.1:9/music");
	}

	@Test
	public void suggestionsListMatchingNamesAndNoneForBlank() {
		// The provider has to be registered under its authority before the content resolver can
		// reach it.
		Robolectric.setupContentProvider(ChannelSuggestionsProvider.class, ChannelSuggestionsProvider.authority);
		Uri uri = Uri.parse("content://" + ChannelSuggestionsProvider.authority + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);

		// The term goes in selectionArgs. 聞 matches only 新聞台, whose name fills both the text
		// column and the intent extra data column.
		Cursor cursor = support.app.getContentResolver().query(uri, null, " ?", new String[] { "聞" }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("新聞台", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("新聞台", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
		// A term of only spaces should give a null cursor rather than an empty one.
		assertNull(support.app.getContentResolver().query(uri, null, " ?", new String[] { "  " }, null));
	}

	@Test
	public void resultRowTappedPlaysThatChannel() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "音'樂")).setup();
		SearchResultsActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.channelListView);
		// populateItems lays out the adapter's rows so that getChildAt returns them.
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("音樂台", ((TextView) list.getChildAt(0).findViewById(R.id.textviewTitle)).getText().toString());
		assertEquals("音樂", ((TextView) list.getChildAt(0).findViewById(R.id.textviewSubTitle)).getText().toString());
		assertEquals("201", ((TextView) list.getChildAt(0).findViewById(R.id.textviewChannelID)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The intent the tap started is handed back to this same activity as a new intent. After
		// that, the channel should be saved with stage P, and a pause and then a start should be
		// queued.
		controller.newIntent(shadowOf(activity).getNextStartedActivity());

		assertEquals("P", AppPrefs.getPlayStage(support.app));
		assertEquals("音樂台", AppPrefs.getStationName(support.app));
		assertEquals("http://127.0.0.1:9/music", AppPrefs.getStreamUrl(support.app));
		assertEquals("radio.action.pause", shadowOf(support.app).getNextStartedService().getAction());
		assertEquals("radio.action.start", shadowOf(support.app).getNextStartedService().getAction());
		// The main screen should be marked for refresh, and the search activity should finish.
		assertTrue(MainActivity.needsRefresh);
		assertTrue(activity.isFinishing());
	}
}
