package tw.com.privaza.hkradio.controller;

public class PlayerState {
	// 1 WIFI, 2 流動網絡
	public static int bufferMode = 0;
	public static int lastBufferMode = 0;
	// set when the auto reconnect watch found the stream standing still
	public static boolean stalled = false;
}
