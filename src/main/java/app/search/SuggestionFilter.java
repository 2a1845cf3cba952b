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
        FilterHost filterHostRef = this.host;
        return ((SuggestionsAdapter) filterHostRef).convertToString((Cursor) obj);
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        Cursor cursor;
        SuggestionsAdapter adapter = (SuggestionsAdapter) this.host;
        if (charSequence == null) {
            charSequence = "";
        }
        String charSequence2 = charSequence.toString();
        // Only query while the search view is actually shown
        if (adapter.mSearchView.getVisibility() == View.VISIBLE && adapter.mSearchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.getSearchManagerSuggestions(adapter.mSearchable, charSequence2, 50);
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
        FilterHost filterHost = this.host;
        Cursor cursor = ((BaseCursorAdapter) filterHost).cursor;
        Object obj = filterResults.values;
        if (!(obj == null || obj == cursor)) {
            SuggestionsAdapter adapter = (SuggestionsAdapter) filterHost;
            Cursor cursor2 = (Cursor) obj;
            adapter.changeCursor(cursor2);
        }
    }
}
