/*
 * Shows the update-news screen. When the preferences hold update data, it saves that data as an
 * UpdateInfo stamped with the current time and refreshes alarms using the alarmCategory array. The
 * back key and the home button both clear the playing flag and open MainActivity before finishing.
 */
package tw.com.privaza.hkradio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import tw.com.privaza.hkradio.controller.UpdateInfo;
import tw.com.privaza.hkradio.controller.UpdateInfoStore;
import tw.com.privaza.hkradio.model.AppPrefs;

public class UpdateActivity extends Activity {
	TextView updateTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		ActionBar ab = getActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true); 
		ab.setHomeButtonEnabled(true);
		ab.setHomeAsUpIndicator(null);

		updateTextView = findViewById(R.id.textviewUpdate);
		updateTextView.setText(R.string.update_news_descript);
		// The array is read by position, from version at index 0 through time at index 8. The
		// record is saved only when the version entry is non-empty, so the array needs at least
		// nine entries.
		String[] updateData = AppPrefs.getUpdateInfo(getApplicationContext());
		if (updateData[0] != null && !updateData[0].equals("")) {
			// The store is initialized before save is called on it.
			UpdateInfoStore.initialize(getApplicationContext());
			long millis = System.currentTimeMillis();
			UpdateInfo info = new UpdateInfo();
			info.setVersion(updateData[0]);
			info.setTitle(updateData[1]);
			info.setBody(updateData[2]);
			info.setUrl(updateData[3]);
			info.setDate(updateData[4]);
			info.setAuthor(updateData[5]);
			info.setNote(updateData[6]);
			info.setStatus(updateData[7]);
			info.setTime(updateData[8]);
			info.setUpdatedAt(millis);
			UpdateInfoStore.save(getApplicationContext(), info);
			
			String[] category = getResources().getStringArray(
					R.array.alarmCategory);
			// Alarms are refreshed only after new update data has been saved.
			AlarmSettingActivity.refreshAlarms(getApplicationContext(), category);

		}
	}

	// 監聽返回鍵
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key and the home button take the same steps: clear the playing flag, start
			// MainActivity, then finish this screen.
			AppPrefs.setPlaying(getApplicationContext(), false);
			Intent intent = new Intent(UpdateActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		// The key event is still passed to the superclass after finish() has been requested.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			AppPrefs.setPlaying(getApplicationContext(), false);
			Intent intent = new Intent(UpdateActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
