package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's library loader, which no registry serves: the stand-in player needs no
 * native library, so it is always ready.
 */
public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
