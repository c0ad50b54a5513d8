package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

/**
 * Stand-in for the support library's MediaSessionCompat: hands each call on to
 * android.media.session.MediaSession.
 */
@SuppressWarnings("deprecation")
public class MediaSessionCompat {
	public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
	public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

	public final MediaSession session;

	public MediaSessionCompat(Context context, String tag, ComponentName mediaButtonReceiver,
			PendingIntent mediaButtonIntent) {
		session = new MediaSession(context, tag);
		session.setMediaButtonReceiver(mediaButtonIntent);
	}

	/** Transport controls reach the framework session and are handed on to these methods. */
	public abstract static class Callback {
		final MediaSession.Callback callback = new MediaSession.Callback() {
			@Override
			public void onPlay() {
				Callback.this.onPlay();
			}

			@Override
			public void onPause() {
				Callback.this.onPause();
			}

			@Override
			public void onSkipToNext() {
				Callback.this.onSkipToNext();
			}

			@Override
			public void onSkipToPrevious() {
				Callback.this.onSkipToPrevious();
			}
		};

		public void onPlay() {
		}

		public void onPause() {
		}

		public void onSkipToNext() {
		}

		public void onSkipToPrevious() {
		}
	}

	// release
	public void a() {
		session.release();
	}

	public void a(Callback callback) {
		session.setCallback(callback.callback);
	}

	// flags
	public void a(int flags) {
		session.setFlags(flags);
	}

	public void a(MediaMetadataCompat metadata) {
		session.setMetadata(metadata.metadata);
	}

	public void a(PlaybackStateCompat state) {
		session.setPlaybackState(state.state);
	}

	// active
	public void a(boolean active) {
		session.setActive(active);
	}
}
