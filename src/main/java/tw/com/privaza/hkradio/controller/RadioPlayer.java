/*
 * Subclass of Vitamio's MediaPlayer that adds nothing beyond its constructor.
 */
package tw.com.privaza.hkradio.controller;

import android.content.Context;

public class RadioPlayer extends io.vov.vitamio.MediaPlayer {
	public RadioPlayer(Context context, boolean preferHWDecoder) {
		super(context, preferHWDecoder);
	}
}
