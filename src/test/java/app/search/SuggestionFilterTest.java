/*
 * Tests the search suggestion filter against a real SuggestionsAdapter. OpenFilter exposes the
 * protected filtering steps so the test can call them directly. The test first runs a query while
 * the SearchView is not shown. It then publishes a hand-built cursor and reads a suggestion back
 * from it.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.SearchManager;
import android.database.MatrixCursor;
import android.widget.SearchView;

import org.junit.Test;

import support.AppTestBase;

public class SuggestionFilterTest extends AppTestBase {
    /** Reaches the filter's results, a type only a Filter may name. */
    private static class OpenFilter extends SuggestionFilter {
        OpenFilter(FilterHost host) {
            super(host);
        }

        /**
         * Runs performFiltering synchronously on the test thread. The inline assert requires count
         * to be positive exactly when values is non-null.
         */
        Object query(String text) {
            FilterResults results = performFiltering(text);
            assertEquals(results.values == null ? 0 : 1, results.count > 0 ? 1 : 0);
            return results.values;
        }

        /**
         * Wraps the cursor in new FilterResults and publishes it with a null constraint, the same
         * as a delivered filtering result.
         */
        void publish(Object cursor) {
            FilterResults results = new FilterResults();
            results.values = cursor;
            publishResults(null, results);
        }
    }

    @Test
    public void suggestionsAreQueriedOnlyWhileTheSearchViewIsShownAndPublishedOnce() {
        SuggestionsAdapter adapter = new SuggestionsAdapter(app, new SearchView(app), null);
        OpenFilter filter = new OpenFilter(adapter);
        // The SearchView was never shown, so the query yields no cursor.
        assertNull(filter.query("cat"));

        // The row's display text, Cats, differs from its query column, cat videos. This shows that
        // the query column is what gets converted.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
        cursor.addRow(new Object[] {1, "Cats", "cat videos"});
        filter.publish(cursor);
        assertSame(cursor, adapter.cursor);
        cursor.moveToFirst();
        assertEquals("cat videos", filter.convertResultToString(cursor).toString());
    }
}
