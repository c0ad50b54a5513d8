/*
 * Reads every Channel row, sorted by category name and then _id, into one group per category and
 * into one flat playlist. It then puts them into the static fields that other code reads.
 */
package tw.com.privaza.hkradio.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tw.com.privaza.hkradio.controller.Channel;

/**
 * The channels of the database, one group a category.
 */
public class ChannelList {
	public static List<String> categories = new ArrayList<String>();
	public static List<List<Channel>> channelGroups = new ArrayList<List<Channel>>();
	/**
	 * Both start at -1, which is not a valid index into the lists.
	 */
	public static int selectedGroupIndex = -1;
	public static int selectedChannelIndex = -1;

	// 從資料庫載入頻道, 同時填入播放清單
	public static void load(Context context) {
		// The lists are built in locals and assigned only after the cursor is read, so the static
		// fields keep their old lists until the new ones are complete.
		List<String> loadedCategories = new ArrayList<String>();
		List<List<Channel>> loadedGroups = new ArrayList<List<Channel>>();
		List<Channel> playlist = new ArrayList<Channel>();
		SQLiteDatabase db = new ChannelDatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.query("Channel", new String[] { "ChannelID", "ChannelName",
				"CategoryName", "ChannelUrl" }, null, null, null, null, "CategoryName, _id");
		while (cursor.moveToNext()) {
			Channel channel = new Channel(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3));
			// This works only because of the ORDER BY. Once categories are sorted, a category that
			// has been seen is always the last group, so rows in the order 新聞, 新聞, 音樂 give two
			// groups.
			if (!loadedCategories.contains(channel.getCategoryName())) {
				loadedCategories.add(channel.getCategoryName());
				loadedGroups.add(new ArrayList<Channel>());
			}
			loadedGroups.get(loadedGroups.size() - 1).add(channel);
			playlist.add(channel);
		}
		cursor.close();
		db.close();
		categories = loadedCategories;
		channelGroups = loadedGroups;
		ChannelPlaylist.channels = playlist;
	}
}
