/*
 * Backs a SearchView's suggestion list. getFilter makes a new SuggestionFilter on each call, and
 * that filter calls back into this host. getSearchManagerSuggestions builds the provider URI and
 * runs the query. convertToString gives the text put into the query box for a row, and newView
 * with bindView draw one line per row.
 */
package app.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Search suggestions for a SearchView from its searchable's suggestion provider, filtered by
 * SuggestionFilter; each row shows the suggestion's first text.
 */
public class SuggestionsAdapter extends BaseCursorAdapter implements SuggestionFilter.FilterHost {
    public final SearchView mSearchView;
    public final SearchableInfo mSearchable;

    public SuggestionsAdapter(Context context, SearchView searchView, SearchableInfo searchable) {
        super(context);
        mSearchView = searchView;
        mSearchable = searchable;
    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    /**
     * Queries the searchable's suggestion authority for query, at most limit rows; null when the
     * searchable has none.
     */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query, int limit) {
        String authority = searchable == null ? null : searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).fragment("");
        // The suggest path is appended as already encoded. The query goes through appendPath,
        // which encodes it.
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] args = null;
        // With a selection, the query is bound as its single argument; without one, it becomes the
        // last path segment.
        if (selection != null) {
            args = new String[] {query};
        } else {
            uri.appendPath(query);
        }
        uri.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(limit));
        return mContext.getContentResolver().query(uri.build(), null, selection, args, null);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The row's explicit query column wins over its first text. A row with neither converts to
        // null.
        int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
        if (column < 0) {
            column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        }
        return column < 0 ? null : cursor.getString(column);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A row without a text1 column shows empty text instead of throwing.
        int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        ((TextView) view.findViewById(android.R.id.text1)).setText(column < 0 ? null : cursor.getString(column));
    }
}
