/*
 * Handles search intents in two ways. A typed query fills the list with matching rows from the
 * channel database. A picked suggestion instead carries a channel name in the extra data key,
 * which is matched against the in-memory channel groups. A match is stored as group and channel
 * indices in ChannelList's static fields and saved with play stage "P", and playback is stopped
 * and started. MainActivity is then flagged for refresh and the screen finishes. onNewIntent sends
 * later searches through the same handler.
 */
package tw.com.privaza.hkradio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.privaza.hkradio.controller.Channel;
import tw.com.privaza.hkradio.controller.ChannelSearch;
import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;
import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelDatabaseHelper;
import tw.com.privaza.hkradio.model.ChannelList;

public class SearchResultsActivity extends Activity {
	private ListView listView = null;
	private List<Channel> results = new ArrayList<Channel>();

	private void selectChannel(String keyword) {
		if (ChannelList.categories != null && ChannelList.categories.size() > 0) {
			if (ChannelList.channelGroups != null
					&& ChannelList.channelGroups.size() > 0) {
				// The indices are counted by hand alongside the for-each loops so that, on a
				// match, they give the channel's position in channelGroups.
				int lastGroupIndex = -1;
				for (List<Channel> channels : ChannelList.channelGroups) {
					lastGroupIndex++;
					int lastChannelIndex = -1;
					for (Channel channel : channels) {
						lastChannelIndex++;

						// Names match only when they are exactly equal after trimming both sides;
						// the comparison is case-sensitive.
						if (channel.getChannelName().trim()
								.equals(keyword.trim())) {
							AppPrefs.setLastChannel(
									getApplicationContext(),
									AppPrefs.getLastChannel(
											getApplicationContext()));
							ChannelList.selectedGroupIndex = lastGroupIndex;
							ChannelList.selectedChannelIndex = lastChannelIndex;
							System.out.println(lastGroupIndex + ","
									+ lastChannelIndex);
							Channel ch = ChannelList.channelGroups
									.get(lastGroupIndex).get(lastChannelIndex);

							AppPrefs.saveChannel(getApplicationContext(),
									"P",
									ch.getChannelId(), ch.getCategoryName(),
									ch.getUrl(), ch.getChannelName());
							NetworkChangeReceiver.stopPlayback(getApplicationContext());
							NetworkChangeReceiver.startPlayback(getApplicationContext());
							// This break leaves only the inner loop, so later groups are still
							// scanned, and a later channel with the same name would replace the
							// selection and restart playback again.
							break;
						}
					}
				}

			}
		}
		try {
			MainActivity.needsRefresh = true;
		} catch (Exception e) {
		}
		// Runs whether or not any channel matched, so a suggestion always closes this screen.
		finish();
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (query != null) {
				// 從SearchBar點選結果
				ChannelDatabaseHelper channelDatabaseHelper = new ChannelDatabaseHelper(
						getApplicationContext());
				SQLiteDatabase db = channelDatabaseHelper
						.getReadableDatabase();
				// Single quotes are removed from the query before it is passed to
				// ChannelSearch.search.
				Cursor cursor = ChannelSearch.search(db,
						query.replace("'", ""));
				// Each column name is bound to the view at the same index in "to". The cursor must
				// contain these columns and also the "_id" column that SimpleCursorAdapter
				// requires.
				String[] from = new String[] { "ChannelName", "CategoryName",
						"ChannelID" };
				int[] to = new int[] { R.id.textviewTitle, R.id.textviewSubTitle, R.id.textviewChannelID };

				SimpleCursorAdapter scadapter = new SimpleCursorAdapter(this,
						R.layout.listview_item, cursor, from, to,
						Integer.MIN_VALUE);
				listView.setAdapter(scadapter);
				listView.setOnItemClickListener(new ChannelItemClickListener(this));
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 從Selectable選點選結果
				Bundle bundle = intent.getExtras();
				String keyword = bundle.getString(SearchManager.EXTRA_DATA_KEY);
				if (keyword != null) {
					selectChannel(keyword);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		listView = findViewById(R.id.channelListView);

		ActionBar ab = getActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setDisplayShowHomeEnabled(true); // 顯示左上角的圖示
		ab.setDisplayHomeAsUpEnabled(true); // 顯示返回的箭頭

		ab.setHomeButtonEnabled(true);
		ab.setHomeAsUpIndicator(null);

		// The launch intent goes through the same path as later intents delivered to onNewIntent.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes later getIntent calls return this search rather than
		// the one that first launched the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
