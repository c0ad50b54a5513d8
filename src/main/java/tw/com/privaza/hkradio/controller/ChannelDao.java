/*
 * Reads and writes single rows of the Channel table through ChannelRecord's values.
 */
package tw.com.privaza.hkradio.controller;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ChannelDao {
	// 以頻道編號查詢, 沒有則傳回 null
	public static ChannelRecord find(SQLiteDatabase db, String channelId) {
		Cursor cursor = db.query("Channel", null, "ChannelID = ?", new String[] { channelId },
				null, null, null);
		ChannelRecord record = null;
		if (cursor.moveToFirst()) {
			record = new ChannelRecord();
			// Copies every column of the first matching row; further rows with the same id are
			// ignored.
			DatabaseUtils.cursorRowToContentValues(cursor, record.values);
		}
		cursor.close();
		return record;
	}

	public static long insert(SQLiteDatabase db, ChannelRecord record) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert("Channel", null, record.values);
	}
}
