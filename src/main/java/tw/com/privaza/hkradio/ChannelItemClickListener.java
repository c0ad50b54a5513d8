package tw.com.privaza.hkradio;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped result row is chosen as a suggestion would be: the search screen gets an
 * ACTION_SEARCH intent that carries the channel's name as its extra data.
 */
public class ChannelItemClickListener implements AdapterView.OnItemClickListener {
	private final SearchResultsActivity activity;

	public ChannelItemClickListener(SearchResultsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, SearchResultsActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.EXTRA_DATA_KEY,
				cursor.getString(cursor.getColumnIndexOrThrow("ChannelName")));
		activity.startActivity(intent);
	}
}
