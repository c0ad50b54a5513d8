/*
 * Opens the app's SQLite database at version 1, whose create step makes an empty Channel table
 * keyed by an autoincrement _id.
 */
package tw.com.privaza.hkradio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Channels come in by restore, so it starts with none.
 */
public class ChannelDatabaseHelper extends SQLiteOpenHelper {
	public ChannelDatabaseHelper(Context context) {
		super(context, "hkradio.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint keeps at most one row for each ChannelID.
		db.execSQL("CREATE TABLE Channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, ChannelID TEXT UNIQUE,"
				+ " ChannelName TEXT, CategoryName TEXT, ChannelUrl TEXT, ChannelLogo TEXT, ChannelStatus TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
