/*
 * Tests recording a playing stream from the notification's record button, and the automatic stop
 * of a recording that never receives data. It also tests playing a saved recording from the
 * recordings list, with a seek and the end of the file.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.privaza.hkradio.controller.RadioService;
import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.MediaPlayerHelper;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	private final RadioTestSupport support = new RadioTestSupport();

	@After
	public void close() {
		support.close();
	}

	/**
	 * Plays the local stream under the name 新聞台-早晨, presses record, and waits until AppPrefs
	 * reports recording.
	 */
	private void playAndRecord() throws Exception {
		support.play(support.startServer(), "新聞台-早晨");
		assertTrue(support.waitForStage("P", 10000));
		support.notificationView().findViewById(R.id.noti_record).performClick();
		assertTrue(support.waitFor(() -> AppPrefs.isRecording(support.app), 5000));
	}

	@Test
	public void recordsTheStreamAndTagsTheFile() throws Exception {
		// The list activity is set up first, and its static adapter is checked at the end for the
		// new file.
		Robolectric.buildActivity(RecordingList.class).setup();
		playAndRecord();
		File file = new File(AppPrefs.getRecordFilePath(support.app));
		// More than 1500 bytes is about 1.5 s of the 8 kbps stream, which carries 1000 bytes per
		// second.
		assertTrue(support.waitFor(() -> file.length() > 1500, 5000));

		support.notificationView().findViewById(R.id.noti_record).performClick();
		assertTrue(support.waitFor(() -> !AppPrefs.isRecording(support.app), 5000));

		// Album, title and artist should each hold 新聞台, the part of the station name before the
		// dash, and the track should be 1.
		Tag tag = AudioFileIO.read(file).getTag();
		assertEquals("新聞台", tag.getFirst(FieldKey.ALBUM));
		assertEquals("新聞台", tag.getFirst(FieldKey.TITLE));
		assertEquals("新聞台", tag.getFirst(FieldKey.ARTIST));
		assertEquals("1", tag.getFirst(FieldKey.TRACK));
		assertEquals(1, RecordingList.adapter.getCount());
		assertEquals(file.getName(), RecordingList.adapter.getItem(0));
	}

	@Test
	public void recordCheckStopsARecordingThatStaysEmpty() throws Exception {
		// With autoReconnect off and the server stalled, no bytes arrive. The recording must stop
		// by itself within 10 s and leave an empty file.
		AppPrefs.getEditor(support.app).putBoolean("autoReconnect", false).commit();
		support.mode = "stall";
		playAndRecord();
		assertTrue(support.waitFor(() -> !AppPrefs.isRecording(support.app), 10000));
		assertEquals(0, new File(AppPrefs.getRecordFilePath(support.app)).length());
	}

	@Test
	public void replaysARecordingWithPositionSeekAndEnd() throws Exception {
		// The tone is written straight into the recording folder, so the list can play it as item
		// 0.
		File recording = new File(MediaPlayerHelper.getRecordingFolder(support.app), "tone.mp3");
		Files.write(recording.toPath(), RadioTestSupport.TONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecordingList list = Robolectric.buildActivity(RecordingList.class).setup().get();
		ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		TextView status = (TextView) main.findViewById(R.id.textviewStatus);

		listView.performItemClick(null, 0, 0);
		assertTrue(support.waitForStage("P", 5000));
		assertEquals("R", AppPrefs.getRecordState(support.app));
		// The status should show the position and the 4 s length, for example "… 0:01 / 0:04".
		assertTrue(support.waitFor(() -> status.getText().toString().matches(".* 0:0\\d / 0:04"), 3000));

		// The changeposition action with data 2 should move the service's player to at least 2000
		// ms. After that, the end of the tone should bring stage S and clear recording.
		support.app.startService(new Intent(support.app, RadioService.class)
				.setAction("radio.action.changeposition").putExtra("data", 2));
		assertTrue(support.waitFor(() -> support.service.get().player.getCurrentPosition() >= 2000, 500));
		assertTrue(support.waitForStage("S", 5000));
		assertFalse(AppPrefs.isRecording(support.app));
	}
}
