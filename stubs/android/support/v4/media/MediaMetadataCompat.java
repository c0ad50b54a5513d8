package android.support.v4.media;

import android.media.MediaMetadata;

/**
 * Stand-in for the support library's MediaMetadataCompat: wraps android.media.MediaMetadata.
 * Its builder is h.
 */
public class MediaMetadataCompat {
	public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
	public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
	public static final String METADATA_KEY_ART = MediaMetadata.METADATA_KEY_ART;
	public static final String METADATA_KEY_TRACK_NUMBER = MediaMetadata.METADATA_KEY_TRACK_NUMBER;
	public static final String METADATA_KEY_NUM_TRACKS = MediaMetadata.METADATA_KEY_NUM_TRACKS;
	public static final String METADATA_KEY_ALBUM = MediaMetadata.METADATA_KEY_ALBUM;

	public final MediaMetadata metadata;

	MediaMetadataCompat(MediaMetadata metadata) {
		this.metadata = metadata;
	}
}
