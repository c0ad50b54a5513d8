/*
 * Builds one UpdateInfo table row in a ContentValues; each setter stores one column, and
 * UpdateInfoStore saves the whole set.
 */
package tw.com.privaza.hkradio.controller;

import android.content.ContentValues;

/**
 * One version's update news, as a row of the UpdateInfo table.
 */
public class UpdateInfo {
	/**
	 * Package-visible for UpdateInfoStore; Version is the table's primary key, so saving two rows
	 * with the same Version keeps only the last.
	 */
	final ContentValues values = new ContentValues();

	public void setVersion(String version) {
		values.put("Version", version);
	}

	public void setTitle(String title) {
		values.put("Title", title);
	}

	public void setBody(String body) {
		values.put("Body", body);
	}

	public void setUrl(String url) {
		values.put("Url", url);
	}

	public void setDate(String date) {
		values.put("Date", date);
	}

	public void setAuthor(String author) {
		values.put("Author", author);
	}

	public void setNote(String note) {
		values.put("Note", note);
	}

	public void setStatus(String status) {
		values.put("Status", status);
	}

	public void setTime(String time) {
		values.put("Time", time);
	}

	/**
	 * The only numeric column, stored as INTEGER.
	 */
	public void setUpdatedAt(long updatedAt) {
		values.put("UpdatedAt", updatedAt);
	}
}
