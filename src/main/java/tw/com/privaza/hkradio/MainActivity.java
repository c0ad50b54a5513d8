/*
 * Main screen that lists channels grouped by category in an expandable list, shows the playback
 * status and starts playback when a channel is tapped. Status arrives as Message codes through the
 * static handler, which other components post to and onCreate seeds; handleMessage turns each code
 * into text on the status line. A tap saves the channel to AppPrefs with stage "P", syncs
 * ChannelList's selection and ChannelPlaylist's index, then sends a start action. needsRefresh
 * lets other screens ask for a reload the next time this one resumes.
 */
package tw.com.privaza.hkradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tw.com.privaza.hkradio.controller.Channel;
import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;
import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelList;
import tw.com.privaza.hkradio.model.ChannelPlaylist;

public class MainActivity extends Activity implements Handler.Callback,
		ExpandableListView.OnChildClickListener {
	// 接收 RadioService 的訊息, 畫面關閉時為 null
	public static Handler handler = null;
	/**
	 * Set by other screens to ask for a reload; onResume reloads the channels once and clears it.
	 */
	public static boolean needsRefresh = false;
	private ExpandableListView channelListView = null;
	private TextView statusText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		statusText = findViewById(R.id.textviewStatus);
		channelListView = findViewById(R.id.channelListView);
		channelListView.setOnChildClickListener(this);
		handler = new Handler(this);
		// Seeds the status line from the saved stage: 302 (playing) when it is "P", otherwise 303,
		// which shows paused or stopped.
		handler.sendEmptyMessage(AppPrefs.getPlayStage(getApplicationContext()).equals("P") ? 302 : 303);
		showChannels();

		// 自動重播上次的頻道
		if (SettingsActivity.isAutoReplayChannel(getApplicationContext())
				&& AppPrefs.getStreamUrl(getApplicationContext()).length() > 0) {
			NetworkChangeReceiver.startPlayback(getApplicationContext());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			needsRefresh = false;
			showChannels();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler means later senders find null rather than a handler bound to
		// a destroyed activity.
		handler = null;
	}

	// 每個類別一組
	private void showChannels() {
		// ChannelList's categories and channelGroups are parallel lists: group i's children are
		// channelGroups.get(i), so group and child positions from the adapter index them directly.
		ChannelList.load(getApplicationContext());
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < ChannelList.categories.size(); i++) {
			groups.add(Collections.singletonMap("name", ChannelList.categories.get(i)));
			List<Map<String, String>> names = new ArrayList<Map<String, String>>();
			for (Channel channel : ChannelList.channelGroups.get(i)) {
				names.add(Collections.singletonMap("name", channel.getChannelName()));
			}
			children.add(names);
		}
		String[] from = new String[] { "name" };
		int[] to = new int[] { android.R.id.text1 };
		channelListView.setAdapter(new SimpleExpandableListAdapter(this, groups,
				android.R.layout.simple_expandable_list_item_1, from, to, children,
				android.R.layout.simple_list_item_1, from, to));
		// Every group is expanded so all channels show without a tap.
		for (int i = 0; i < groups.size(); i++) {
			channelListView.expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		Channel channel = ChannelList.channelGroups.get(groupPosition).get(childPosition);
		ChannelList.selectedGroupIndex = groupPosition;
		ChannelList.selectedChannelIndex = childPosition;
		AppPrefs.saveChannel(getApplicationContext(), "P", channel.getChannelId(),
				channel.getCategoryName(), channel.getUrl(), channel.getChannelName());
		// Channel does not override equals, so indexOf finds this same object in the playlist, or
		// gives -1 when the playlist does not hold it.
		ChannelPlaylist.currentIndex = ChannelPlaylist.channels.indexOf(channel);
		NetworkChangeReceiver.startPlayback(getApplicationContext());
		return true;
	}

	/**
	 * Minutes and zero-padded seconds, e.g. 125 gives "2:05"; minutes are not wrapped into hours,
	 * so 3725 gives "62:05".
	 */
	private static String formatSeconds(int seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	// 狀態列: 電台及播放狀態
	@Override
	public boolean handleMessage(Message msg) {
		String station = AppPrefs.getStationName(getApplicationContext());
		String status;
		// Codes: 298 record toggle, 299 focus lost, 301 and 306 buffering, 302 and 305 playing,
		// 303 paused or stopped, 900 cannot play, 901 no network; any other code returns false and
		// leaves the text as it was.
		switch (msg.what) {
		case 298:
			status = getString(AppPrefs.isRecording(getApplicationContext()) ? R.string.recorder_start
					: R.string.recorder_stop) + " " + station;
			break;
		case 299:
			status = getString(R.string.play_pause) + getString(R.string.audio_focus_lost);
			break;
		case 301:
			status = getString(R.string.play_buffereing) + " " + station;
			break;
		case 302:
			status = getString(R.string.play_current) + station;
			break;
		// Stage "A" reads as paused; any other stage reads as stopped.
		case 303:
			status = (AppPrefs.getPlayStage(getApplicationContext()).equals("A") ? getString(R.string.play_pause)
					: getString(R.string.stop_title) + " ") + station;
			break;
		// arg1 is the position and arg2 the duration, both in seconds.
		case 305:
			status = getString(R.string.play_current) + station + " " + formatSeconds(msg.arg1) + " / "
					+ formatSeconds(msg.arg2);
			break;
		case 306:
			// An arg1 of zero or less leaves out the time part.
			status = getString(R.string.play_buffereing) + " " + station
					+ (msg.arg1 > 0 ? " / " + formatSeconds(msg.arg1) : "");
			break;
		case 900:
			status = getString(R.string.play_can_not) + " " + station;
			break;
		case 901:
			status = getString(R.string.network_unavailabl);
			break;
		default:
			return false;
		}
		statusText.setText(status);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item opens its screen or the search box; any other ID goes to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_search:
			onSearchRequested();
			return true;
		case R.id.menu_recordings:
			startActivity(new Intent(this, RecordingList.class));
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.menu_update:
			startActivity(new Intent(this, UpdateActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
