/*
 * Channel entry holding id, display name, category and stream URL, all fixed in the constructor.
 * It has no equals override, so list lookups match by identity.
 */
package tw.com.privaza.hkradio.controller;

public class Channel {
	private final String channelId;
	private final String channelName;
	private final String categoryName;
	private final String url;

	public Channel(String channelId, String channelName, String categoryName, String url) {
		this.channelId = channelId;
		this.channelName = channelName;
		this.categoryName = categoryName;
		this.url = url;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getUrl() {
		return url;
	}
}
