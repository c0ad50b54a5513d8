/*
 * Robolectric tests of UpdateActivity. When the preferences hold update info and an alarm time, it
 * stores one UpdateInfo row and schedules one daily alarm, and that alarm's intent starts
 * recording the saved channel. When they hold neither, it schedules nothing. The first test also
 * presses back, which must open MainActivity and clear the playing flag.
 */
package tw.com.privaza.hkradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class UpdateAlarmTest {
	private final RadioTestSupport support = new RadioTestSupport();

	@After
	public void close() {
		support.close();
	}

	@Test
	public void updateInfoIsStoredAndRecordAlarmRecords() throws Exception {
		// The string at categories[1] is the preference key under which the alarm time 07:30 is
		// stored.
		String[] categories = support.app.getResources().getStringArray(R.array.alarmCategory);
		AppPrefs.getEditor(support.app).putString("updateVersion", "2.0").putString("updateTitle", "新版")
				.putString(categories[1], "07:30").commit();
		// The saved channel points at the local test server, so the alarm's intent has a stream it
		// can reach and play.
		AppPrefs.saveChannel(support.app, "S", "101", "新聞", support.startServer(), "新聞台");

		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

		SQLiteDatabase db = new ChannelDatabaseHelper(support.app).getReadableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "UpdateInfo"));
		db.close();
		AlarmManager alarmManager = (AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
		// This is the intent inside the alarm's PendingIntent, and starting the service with it
		// directly takes the place of waiting for the alarm to fire.
		Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals("radio.action.start", alarm.getAction());

		support.app.startService(alarm);
		assertTrue(support.waitForStage("P", 10000));
		assertTrue(AppPrefs.isRecording(support.app));

		// playing is first set to true, so a false value afterwards must come from the back key. A
		// missing key would also fail, since the default passed to getBoolean is true.
		AppPrefs.setPlaying(support.app, true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(support.app).getBoolean("playing", true));
	}

	@Test
	public void noUpdateInfoStoresNothing() {
		Robolectric.buildActivity(UpdateActivity.class).setup();
		AlarmManager alarmManager = (AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE);
		// Nothing was written to the preferences beforehand, so setting up the activity must leave
		// the alarm list empty.
		assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
	}
}
