package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

/**
 * Stand-in for the support library's MediaMetadataCompat.Builder under its shrunk name: hands
 * each call on to android.media.MediaMetadata.Builder.
 */
public class h {
	private final MediaMetadata.Builder builder = new MediaMetadata.Builder();

	public h a(String key, String value) {
		builder.putString(key, value);
		return this;
	}

	public h a(String key, Bitmap value) {
		builder.putBitmap(key, value);
		return this;
	}

	public h a(String key, long value) {
		builder.putLong(key, value);
		return this;
	}

	public MediaMetadataCompat a() {
		return new MediaMetadataCompat(builder.build());
	}
}
