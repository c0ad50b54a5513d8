/*
 * Sets or cancels one daily alarm per category, each sending RadioService a start action that
 * records only for the category at RECORD_ALARM's index.
 */
package tw.com.privaza.hkradio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

import tw.com.privaza.hkradio.controller.RadioService;

@SuppressWarnings("deprecation")
public class AlarmSettingActivity {
	// 鬧鐘類別: 0 播放, 1 錄音
	static final int RECORD_ALARM = 1;

	// 依每個類別儲存的時間 (HH:mm) 設定每日鬧鐘, 沒有時間則取消
	public static void refreshAlarms(Context context, String[] categories) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < categories.length; i++) {
			Intent intent = new Intent(context, RadioService.class);
			intent.setAction("radio.action.start");
			intent.putExtra("autoRecorder", i == RECORD_ALARM);
			// Request code i keeps each category's PendingIntent distinct, so cancel and
			// setRepeating at the same index act on the same alarm.
			PendingIntent alarmIntent = PendingIntent.getService(context, i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String time = PreferenceManager.getDefaultSharedPreferences(context).getString(
					categories[i], "");
			if (time.length() == 0) {
				alarmManager.cancel(alarmIntent);
				continue;
			}
			String[] hourMinute = time.split(":");
			Calendar at = Calendar.getInstance();
			at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
			at.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
			at.set(Calendar.SECOND, 0);
			at.set(Calendar.MILLISECOND, 0);
			// A time already past today moves to tomorrow: at 10:00 with "07:30" saved, the first
			// alarm falls on the next day at 07:30, then every day after.
			if (at.getTimeInMillis() <= System.currentTimeMillis()) {
				at.add(Calendar.DAY_OF_MONTH, 1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, alarmIntent);
		}
	}
}
