package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

/**
 * Stand-in for Vitamio's MediaPlayer, a player build with recording members that no registry
 * serves. It is no renderer: it decodes and sounds nothing. The rest it does for real: a worker
 * thread opens the source (an http(s) URL or a file path) and reads it, and the events reach the
 * listeners on the main looper: info 704 once open, prepared, 701 then 702 after start,
 * completion at the end of the data, error (1, -5) on an I/O failure. While a recording output
 * is set, every byte read is written to it. A file is read at its own bitrate, which
 * jaudiotagger's header gives with its length, so duration, position and seek mean what they
 * say; a URL is read as the server sends it, its position being the time of the last data.
 */
public class MediaPlayer {
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnHWRenderFailedListener {
		void onFailed();
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	// the key under which getMetadata gives the duration in milliseconds
	static final int METADATA_DURATION = 19;

	public boolean autoRecorder = false;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnInfoListener onInfoListener;
	private OnPreparedListener onPreparedListener;
	private PowerManager.WakeLock wakeLock;
	private String source;
	private int bufferSize = 1024;
	private InputStream input;
	private HttpURLConnection connection;
	private OutputStream recording;
	private final Object recordingLock = new Object();
	private volatile boolean started = false;
	private volatile boolean released = false;
	private int bitrate = 0; // kbps, files only
	private long duration = 0; // ms, 0 for a live stream
	private volatile long position = 0; // ms
	private volatile long seekTo = -1; // ms

	public MediaPlayer(Context context, boolean preferHWDecoder) {
	}

	// nothing is drawn
	public void setSurface(Surface surface) {
	}

	// nothing is sounded
	public void setVolume(float leftVolume, float rightVolume) {
	}

	// the most bytes one read takes
	public void setBufferSize(long size) {
		bufferSize = (int) Math.max(1, size);
	}

	public void setAdaptiveStream(boolean adaptive) {
	}

	// the source is read straight from where it is, with no cache
	public void setUseCache(boolean useCache) {
	}

	public void setCacheDirectory(String directory) {
	}

	public void setWakeMode(Context context, int mode) {
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(mode,
				MediaPlayer.class.getName());
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	// nothing is rendered, so no render fails
	public void setOnHWRenderFailedListener(OnHWRenderFailedListener listener) {
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setDataSource(String path, Map<String, String> headers) {
		source = path;
	}

	public void prepareAsync() {
		Thread reader = new Thread(this::read, "MediaPlayer reader");
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void start() {
		started = true;
		notifyAll();
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		post(() -> onInfoListener.onInfo(this, 701, 0));
		post(() -> onInfoListener.onInfo(this, 702, 0));
		if (onBufferingUpdateListener != null) {
			post(() -> onBufferingUpdateListener.onBufferingUpdate(this, 100));
		}
	}

	// the reader sees this before its next read and closes the source itself
	public synchronized void release() {
		released = true;
		notifyAll();
		stopRecording();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void seekTo(long msec) {
		seekTo = msec;
	}

	public long getDuration() {
		return duration;
	}

	public long getCurrentPosition() {
		return position;
	}

	public Metadata getMetadata() {
		Metadata metadata = new Metadata();
		metadata.put(METADATA_DURATION, (int) duration);
		return metadata;
	}

	// no audio track is made: nothing is sounded
	public int audioTrackInit() {
		return 0;
	}

	public void audioInitedOk(long bufferSize) {
	}

	public void setRecordingOutput(OutputStream output) {
		synchronized (recordingLock) {
			stopRecording();
			recording = output;
		}
	}

	public void stopRecording() {
		synchronized (recordingLock) {
			try {
				if (recording != null) {
					recording.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			recording = null;
		}
	}

	private void post(Runnable event) {
		mainHandler.post(() -> {
			if (!released) {
				event.run();
			}
		});
	}

	private void open() throws Exception {
		if (source.startsWith("http://") || source.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(source).openConnection();
			connection.setConnectTimeout(10000);
			input = connection.getInputStream();
		} else {
			AudioHeader header = AudioFileIO.read(new File(source)).getAudioHeader();
			bitrate = (int) header.getBitRateAsNumber();
			duration = (long) (header.getPreciseTrackLength() * 1000);
			input = new FileInputStream(source);
		}
	}

	private void read() {
		try {
			open();
			post(() -> onInfoListener.onInfo(this, 704, 0));
			post(() -> onPreparedListener.onPrepared(this));
			synchronized (this) {
				while (!started && !released) {
					wait();
				}
			}
			long startedAt = System.currentTimeMillis();
			long offset = 0;
			byte[] buffer = new byte[bitrate > 0 ? Math.min(bufferSize, bitrate * 1000 / 8 / 10) : bufferSize];
			while (!released) {
				if (seekTo >= 0 && bitrate > 0) {
					offset = seekTo * bitrate / 8;
					((FileInputStream) input).getChannel().position(offset);
					seekTo = -1;
				}
				int n = input.read(buffer);
				if (n < 0) {
					post(() -> onCompletionListener.onCompletion(this));
					return;
				}
				synchronized (recordingLock) {
					if (recording != null) {
						recording.write(buffer, 0, n);
					}
				}
				offset += n;
				if (bitrate > 0) {
					position = offset * 8 / bitrate;
					Thread.sleep(n * 8L / bitrate);
				} else {
					position = System.currentTimeMillis() - startedAt;
				}
			}
		} catch (Exception e) {
			if (!released) {
				e.printStackTrace();
				post(() -> onErrorListener.onError(this, 1, -5));
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
