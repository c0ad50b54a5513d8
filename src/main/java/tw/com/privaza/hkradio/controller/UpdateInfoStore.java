/*
 * Creates the UpdateInfo table in the channel database when absent and writes rows into it; each
 * call opens and closes its own connection.
 */
package tw.com.privaza.hkradio.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import tw.com.privaza.hkradio.model.ChannelDatabaseHelper;

/**
 * Keeps the update news in the app's database, one row a version.
 */
public class UpdateInfoStore {
	public static void initialize(Context context) {
		SQLiteDatabase db = new ChannelDatabaseHelper(context).getWritableDatabase();
		// IF NOT EXISTS lets this run on every start without error; an existing table keeps its
		// columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS UpdateInfo (Version TEXT PRIMARY KEY, Title TEXT,"
				+ " Body TEXT, Url TEXT, Date TEXT, Author TEXT, Note TEXT, Status TEXT, Time TEXT,"
				+ " UpdatedAt INTEGER)");
		db.close();
	}

	public static void save(Context context, UpdateInfo info) {
		SQLiteDatabase db = new ChannelDatabaseHelper(context).getWritableDatabase();
		// CONFLICT_REPLACE swaps out the row with the same Version, so saving a version twice
		// keeps the newer values.
		db.insertWithOnConflict("UpdateInfo", null, info.values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
}
