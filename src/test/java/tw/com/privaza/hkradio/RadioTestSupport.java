/*
 * Shared fixture for the Robolectric tests. The constructor resets RadioService and
 * NetworkChangeReceiver statics and sets a mobile network. deliver and waitFor act as the host,
 * passing each queued startService intent to one RadioService built lazily and idling the main
 * looper between intents. startServer serves the tone according to mode, which server threads read
 * while tests change it. close stops both the service and the server.
 */
package tw.com.privaza.hkradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tw.com.privaza.hkradio.controller.ChannelDao;
import tw.com.privaza.hkradio.controller.ChannelRecord;
import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;
import tw.com.privaza.hkradio.controller.RadioService;
import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelDatabaseHelper;

/**
 * The host's part that Robolectric leaves out: started services are handed to one RadioService,
 * and a local stream server on 127.0.0.1 sends a small MP3 (8 kbps, 4 s) over and over.
 */
public class RadioTestSupport {
	/**
	 * Read once when the class loads. A missing resource gives a null stream, and that failure,
	 * like any other, is rethrown and fails class initialisation.
	 */
	public static final byte[] TONE = readTone();
	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<RadioService> service;
	/**
	 * Raised before each startCommand, so every start the service sees has a new id.
	 */
	private int startId = 0;
	private HttpServer server;
	/** play: sends the MP3 in a loop; stall: keeps the connection but sends nothing; refuse: 503 */
	public volatile String mode = "play";

	private static byte[] readTone() {
		try (InputStream in = RadioTestSupport.class.getResourceAsStream("/tone.mp3")) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * These statics outlive a single test in the same JVM, so each fixture sets them back to a
	 * retry count of 1 and both flags false.
	 */
	public RadioTestSupport() {
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		RadioService.bufferRetryCount = 1;
		NetworkChangeReceiver.pauseNetworkChecks = false;
		NetworkChangeReceiver.blockNetworkRetry = false;
	}

	/** The active network as Android reports it; a null name: no network. */
	@SuppressWarnings("deprecation")
	public void setNetwork(int type, String name) {
		NetworkInfo info = null;
		// For a named network, a connected NetworkInfo is built and its type name set by
		// reflection. For example, (TYPE_WIFI, "WIFI") makes getTypeName return WIFI.
		if (name != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", name);
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	public String startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL. The path in the
		// URL is not checked, because the context covers "/".
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			if (mode.equals("refuse")) {
				// The length -1 sends the 503 with no body.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			// Length 0 means no fixed length, so the body can go on for as long as the loop
			// writes.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.flush();
				// Each connection is served for at most 60 s or until mode becomes closed. In
				// stall mode the loop only sleeps and holds the connection open.
				long end = System.currentTimeMillis() + 60000;
				for (int offset = 0; System.currentTimeMillis() < end && !mode.equals("closed");) {
					if (mode.equals("play")) {
						// 100 bytes every 100 ms is 8000 bits per second, the tone's rate, so the
						// stream runs at about real time. Because n never passes the end of TONE,
						// the last chunk ends exactly at TONE.length and the modulo sets offset
						// back to 0.
						int n = Math.min(100, TONE.length - offset);
						out.write(TONE, offset, n);
						out.flush();
						offset = (offset + n) % TONE.length;
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the player hung up
			}
		});
		// A cached pool lets several connections be served at once, for example a new try while an
		// old stream is still open.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/live.mp3";
	}

	public void close() {
		// Setting closed first ends every serving loop at its next check.
		mode = "closed";
		if (service != null) {
			// The saved state is cleared and then a stop action goes to the service with a new
			// start id.
			AppPrefs.clearState(app);
			service.withIntent(new Intent("radio.action.stop")).startCommand(0, ++startId);
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/** The channel chosen as the main screen saves it, then started. */
	public void play(String url, String stationName) {
		AppPrefs.saveChannel(app, "P", "101", "新聞", url, stationName);
		NetworkChangeReceiver.startPlayback(app);
	}

	public void addChannel(String id, String name, String category, String url) {
		SQLiteDatabase db = new ChannelDatabaseHelper(app).getWritableDatabase();
		ChannelRecord record = new ChannelRecord();
		record.setChannelId(id);
		record.setChannelName(name);
		record.setCategoryName(category);
		record.setChannelUrl(url);
		record.setChannelLogo("");
		record.setChannelStatus("1");
		ChannelDao.insert(db, record);
		db.close();
	}

	/** The foreground notification's own layout, as the notification shade shows it. */
	public View notificationView() {
		// Throws NullPointerException if no service has been built or if it has shown no
		// foreground notification.
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	public String notificationText() {
		return ((TextView) notificationView().findViewById(R.id.noti_text)).getText().toString();
	}

	/** Hands each started service intent to RadioService, as Android would. */
	public void deliver() {
		// Idling first lets broadcasts and posted work queue their intents. The service is built
		// at the first intent, and each start is followed by another idle so that work it posts
		// runs before the next intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(RadioService.class).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper and the service until the condition holds; false after the time. */
	public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// Polls on wall time every 50 ms while delivering, because the player and the server run
		// on real threads.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			deliver();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public boolean waitForStage(String stage, long millis) throws InterruptedException {
		return waitFor(() -> AppPrefs.getPlayStage(app).equals(stage), millis);
	}
}
