/*
 * Restores channels from a backup file opened through an intent. It reads the file named by the
 * intent's data path, decrypts its text with AESCrypt, splits the plain text into channel records
 * and adds each record whose id is not yet in the channel database. Every restored channel id is
 * also written to the app preferences as a key mapped to itself, and all of these are committed in
 * one batch. A dialog reports the outcome in every case; on failure it includes the exception
 * message.
 */
package tw.com.privaza.hkradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.scottyab.aescrypt.AESCrypt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import tw.com.privaza.hkradio.controller.ChannelDao;
import tw.com.privaza.hkradio.controller.ChannelRecord;
import tw.com.privaza.hkradio.model.AppPrefs;
import tw.com.privaza.hkradio.model.ChannelDatabaseHelper;

public class RestoreBackupFileActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_backup_file);
		AlertDialog.Builder msgDlg = new AlertDialog.Builder(this);
		msgDlg.setTitle(R.string.app_name);
		msgDlg.setIcon(R.drawable.exportfile);
		msgDlg.setNegativeButton(android.R.string.ok,
				new CancelRestoreListener(this));
		SQLiteDatabase db = null;
		FileInputStream fis = null;
		String path = getIntent().getData().getEncodedPath();

		// Paths shorter than 20 characters are rejected before any file or database is opened, and
		// only the plain failure message is shown.
		if (path != null && path.length() >= 20) {
			TextView textOutput = findViewById(R.id.textOutput);
			textOutput.setText(path);
			try {
				ChannelDatabaseHelper channelDatabaseHelper = new ChannelDatabaseHelper(
						getApplicationContext());
				db = channelDatabaseHelper.getWritableDatabase();
				fis = new FileInputStream(path);
				// The whole file is read into memory in 256-byte chunks and then decoded as UTF-8,
				// because AESCrypt.decrypt takes the Base64 ciphertext as a String.
				byte[] buffer = new byte[256];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int n;
				while ((n = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, n);
				}
				String cipherText = baos.toString("UTF-8");
				String message = AESCrypt.decrypt("BACKUP_PASSWORD_PLACEHOLDER",
						cipherText);
				List<ChannelRecord> channels = new ArrayList<ChannelRecord>();
				// Records are separated by the full-width bar "｜" and fields by commas, in the
				// order name, category, id, url, logo, status; for example
				// "A,News,101,u,l,1｜B,Music,102,u,l,1" gives two records, and a record with fewer
				// than six fields throws before any insert.
				String[] channelList = message.split("｜");
				for (String item : channelList) {
					String[] _item = item.split(",");

					ChannelRecord record = new ChannelRecord();
					record.setChannelName(_item[0]);
					record.setCategoryName(_item[1]);
					record.setChannelId(_item[2]);
					record.setChannelUrl(_item[3]);
					record.setChannelLogo(_item[4]);
					record.setChannelStatus(_item[5]);
					channels.add(record);
				}
				baos.close();
				fis.close();

				SharedPreferences.Editor prefs = AppPrefs
						.getEditor(getApplicationContext());

				// Channels whose id already exists are left as stored, but both branches still put
				// the id in preferences so every channel in the backup is marked.
				for (ChannelRecord channelRecord : channels) {
					if (ChannelDao.find(db, channelRecord.getChannelId()) == null) {
						ChannelDao.insert(db, channelRecord);
						prefs.putString(channelRecord.getChannelId(),
								channelRecord.getChannelId());
					} else {
						prefs.putString(channelRecord.getChannelId(),
								channelRecord.getChannelId());
					}
				}
				prefs.commit();
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				msgDlg.setMessage(R.string.restore_success_restart);
				msgDlg.setNegativeButton(android.R.string.ok,
						new RestoreResultListener(this));
				msgDlg.setNegativeButton(android.R.string.ok,
						new RestoreDismissListener(this));
				msgDlg.show();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (fis != null)
						fis.close();
					if (db != null)
						db.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				msgDlg.setMessage(getResources().getString(R.string.restore_fail)
						+ "\r\n" + e.getMessage());
				msgDlg.show();
			}
		} else {
			msgDlg.setMessage(getResources().getString(R.string.restore_fail));
			msgDlg.show();
		}
	}
}
