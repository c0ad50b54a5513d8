package android.support.v4.media.session;

import android.media.session.PlaybackState;

/**
 * Stand-in for the support library's PlaybackStateCompat: wraps
 * android.media.session.PlaybackState. Its builder is ar.
 */
public class PlaybackStateCompat {
	public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
	public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
	public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
	public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
	public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;
	public static final long ACTION_PLAY_FROM_MEDIA_ID = PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
	public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
	public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;

	final PlaybackState state;

	PlaybackStateCompat(PlaybackState state) {
		this.state = state;
	}
}
