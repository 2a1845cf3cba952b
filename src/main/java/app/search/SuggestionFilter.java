package app.search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public class SuggestionFilter extends Filter {

    public interface FilterHost {}

    public FilterHost host;

    public SuggestionFilter(FilterHost host) {
        this.host = host;
    }

    @Override
    public CharSequence convertResultToString(Object obj) {
        return ((SuggestionsAdapter) host).convertToString((Cursor) obj);
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        Cursor cursor;
        SuggestionsAdapter adapter = (SuggestionsAdapter) this.host;
        if (charSequence == null) {
            charSequence = "";
        }
        // Only query while the search view is actually shown
        if (adapter.mSearchView.getVisibility() == View.VISIBLE && adapter.mSearchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.getSearchManagerSuggestions(adapter.mSearchable, charSequence.toString(), 50);
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else {
            cursor = null;
        }
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        Cursor cursor = ((BaseCursorAdapter) host).cursor;
        Object obj = filterResults.values;
        if (!(obj == null || obj == cursor)) {
            ((SuggestionsAdapter) host).changeCursor((Cursor) obj);
        }
    }
}
