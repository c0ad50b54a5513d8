/*
 * Collects Channel table columns in a ContentValues that ChannelDao fills and inserts directly;
 * each setter stores one column under its table name.
 */
package tw.com.privaza.hkradio.controller;

import android.content.ContentValues;

/**
 * One row of the Channel table, as a backup file holds it.
 */
public class ChannelRecord {
	/**
	 * Package-visible so ChannelDao can fill it from a cursor and pass it to insert; a column
	 * never set is left out of the insert.
	 */
	final ContentValues values = new ContentValues();

	public String getChannelId() {
		// Null when ChannelID was never set.
		return values.getAsString("ChannelID");
	}

	public void setChannelId(String channelId) {
		values.put("ChannelID", channelId);
	}

	public void setChannelName(String channelName) {
		values.put("ChannelName", channelName);
	}

	public void setCategoryName(String categoryName) {
		values.put("CategoryName", categoryName);
	}

	public void setChannelUrl(String channelUrl) {
		values.put("ChannelUrl", channelUrl);
	}

	public void setChannelLogo(String channelLogo) {
		values.put("ChannelLogo", channelLogo);
	}

	public void setChannelStatus(String channelStatus) {
		values.put("ChannelStatus", channelStatus);
	}
}
