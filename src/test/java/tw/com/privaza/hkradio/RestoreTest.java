package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.privaza.hkradio.model.ChannelList;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
	private final RadioTestSupport support = new RadioTestSupport();

	private RestoreBackupFileActivity open(String content) throws Exception {
		// The file is written to the app's external files folder and handed over as a file URI.
		File file = new File(support.app.getExternalFilesDir(null), "channels.bak");
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return Robolectric.buildActivity(RestoreBackupFileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void goodBackupAddsNewChannelsAndKeepsOld() throws Exception {
		support.addChannel("101", "舊新聞台", "新聞", "http://127.0.0.1:9/old");
		// The fields of each record run name, category, id, URL, logo and status.
		RestoreBackupFileActivity activity = open(AESCrypt.encrypt("BACKUP_PASSWORD_PLACEHOLDER",
				"新聞台,新聞,101,http://127.0.0.1:9/news,logo,1｜音樂台,音樂,201,http://127.0.0.1:9/music,logo,1"));

		assertEquals(support.app.getString(R.string.restore_success_restart), dialogMessage());
		// The restore should also store each new id in the default shared preferences under
		// itself, so key 201 maps to 201.
		assertEquals("201", PreferenceManager.getDefaultSharedPreferences(support.app).getString("201", ""));
		// The negative button should close the dialog and, once the looper runs, finish the
		// activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// Opening the main screen reloads ChannelList. Id 101 keeps its old name, which shows the
		// backup row did not replace it.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("[新聞, 音樂]", ChannelList.categories.toString());
		assertEquals("舊新聞台", ChannelList.channelGroups.get(0).get(0).getChannelName());
		assertEquals("音樂台", ChannelList.channelGroups.get(1).get(0).getChannelName());
	}

	@Test
	public void fileThatIsNoBackupOrAShortPathFails() throws Exception {
		open("not a backup");
		// After restore_fail comes a CRLF and further detail, and the dialog stays showing.
		assertTrue(dialogMessage().startsWith(support.app.getString(R.string.restore_fail) + "\r\n"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Robolectric.buildActivity(RestoreBackupFileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("file:///a.bak"))).setup();
		// For the short path the message is restore_fail with nothing after it.
		assertEquals(support.app.getString(R.string.restore_fail), dialogMessage());
	}
}
