package tw.com.privaza.hkradio.controller;

import android.content.Context;

import java.io.File;

import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * The record check: when recording is on but its file is still missing or empty after the wait,
 * recording is stopped.
 */
public class RecordStarter extends Thread {
	static final long WAIT = 3000;
	private final Context context;
	private final boolean delay;

	public RecordStarter(Context context, boolean delay) {
		this.context = context;
		this.delay = delay;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay ? WAIT * 2 : WAIT);
		} catch (InterruptedException e) {
			return;
		}
		File file = new File(AppPrefs.getRecordFilePath(context));
		if (AppPrefs.isRecording(context) && (!file.isFile() || file.length() == 0)) {
			System.out.println("Record file empty, stop recorder");
			NetworkChangeReceiver.sendAction(context, "radio.action.stoprecorder");
		}
	}
}
