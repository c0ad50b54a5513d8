package tw.com.privaza.hkradio.model;

import java.util.ArrayList;
import java.util.List;

import tw.com.privaza.hkradio.controller.Channel;

/**
 * All channels in list order, for stepping to the next or previous one.
 */
public class ChannelPlaylist {
	public static List<Channel> channels = new ArrayList<Channel>();
	public static int currentIndex = 0;
}
