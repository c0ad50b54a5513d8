/*
 * Lists the files in the external recordings folder named by recorder_folder, sorted by name, and
 * plays one when tapped. The static adapter exists only while this screen does, so others can
 * refill it; a tap saves the file as the current channel with record state "R" and sends a start
 * action.
 */
package tw.com.privaza.hkradio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;
import tw.com.privaza.hkradio.model.AppPrefs;

public class RecordingList extends Activity implements AdapterView.OnItemClickListener {
	// 錄音檔清單, 錄音完成時由 RadioService 更新
	public static RecordingAdapter adapter = null;

	public static class RecordingAdapter extends ArrayAdapter<String> {
		/**
		 * Kept so a tap can rebuild the full path from the bare file name.
		 */
		File folder = null;

		public RecordingAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
		}

		public void setFolderName(String folderName) {
			folder = new File(getContext().getExternalFilesDir(null), folderName);
			clear();
			// list() gives null when the folder is missing or unreadable; the list then stays
			// empty.
			String[] names = folder.list();
			if (names != null) {
				// Names sort as strings, so files named station_yyyyMMdd_HHmmss group by station,
				// then run by time.
				Arrays.sort(names);
				addAll(names);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		adapter = new RecordingAdapter(this);
		adapter.setFolderName(getResources().getString(R.string.recorder_folder));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	// 重播錄音檔
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = new File(adapter.folder, adapter.getItem(position));
		// The channel id is empty, the category is the folder name, the URL is the absolute file
		// path and the station name is the file name.
		AppPrefs.saveChannel(getApplicationContext(), "P", "", adapter.folder.getName(),
				file.getAbsolutePath(), file.getName());
		// Must follow saveChannel, which writes record state "S", so that "R" is what stays.
		AppPrefs.setRecordState(getApplicationContext(), "R");
		NetworkChangeReceiver.startPlayback(getApplicationContext());
	}
}
