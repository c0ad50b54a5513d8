/*
 * Finds channels whose name contains the given text, ordered by name.
 */
package tw.com.privaza.hkradio.controller;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ChannelSearch {
	// 以頻道名稱搜尋, 也提供搜尋建議的欄位
	public static Cursor search(SQLiteDatabase db, String text) {
		// The name is also aliased to the suggestion text and intent-extra columns, so one cursor
		// serves search suggestions; the text is bound as a parameter.
		return db.rawQuery("SELECT _id, ChannelName, CategoryName, ChannelID, ChannelName AS "
				+ SearchManager.SUGGEST_COLUMN_TEXT_1 + ", ChannelName AS "
				+ SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
				+ " FROM Channel WHERE ChannelName LIKE '%' || ? || '%' ORDER BY ChannelName",
				new String[] { text });
	}
}
