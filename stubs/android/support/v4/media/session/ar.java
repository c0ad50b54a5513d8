package android.support.v4.media.session;

import android.media.session.PlaybackState;

/**
 * Stand-in for the support library's PlaybackStateCompat.Builder under its shrunk name: hands
 * each call on to android.media.session.PlaybackState.Builder.
 */
public class ar {
	private final PlaybackState.Builder builder = new PlaybackState.Builder();

	// actions
	public ar a(long actions) {
		builder.setActions(actions);
		return this;
	}

	// state
	public ar a(int state, long position, float speed, long updateTime) {
		builder.setState(state, position, speed, updateTime);
		return this;
	}

	public PlaybackStateCompat a() {
		return new PlaybackStateCompat(builder.build());
	}
}
