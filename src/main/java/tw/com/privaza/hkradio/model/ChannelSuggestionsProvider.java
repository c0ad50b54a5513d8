/*
 * Serves search suggestions by running ChannelSearch against the channel database. The base
 * provider records past queries under an authority equal to this class's name.
 */
package tw.com.privaza.hkradio.model;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import tw.com.privaza.hkradio.controller.ChannelSearch;

public class ChannelSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String authority =  ChannelSuggestionsProvider.class.getName();

    private ChannelDatabaseHelper appDb;

    public ChannelSuggestionsProvider() {
        // DATABASE_MODE_QUERIES stores only the query text for recent suggestions.
        setupSuggestions(authority, DATABASE_MODE_QUERIES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Returns null when no argument is given or when the argument is empty after trimming.
        if (selectionArgs != null && selectionArgs.length > 0) {
            String search = selectionArgs[0].trim();

            if (search != null && search.length() > 0) {
                // The helper is created on the first non-empty search and reused afterwards.
                if (appDb == null)
                    appDb = new ChannelDatabaseHelper(getContext());
                SQLiteDatabase db = appDb.getReadableDatabase();
                cursor = ChannelSearch.search(db, search);
            }
        }

        return cursor;
    }
}
