/*
 * The adapter starts with no cursor and flag 0, so it never requeries on its own. swapCursor
 * records the new cursor in a public field before the base adapter takes it, and hands back the
 * old one without closing it.
 */
package app.search;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A CursorAdapter that exposes the cursor it currently shows.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {
    public Cursor cursor;

    protected BaseCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        cursor = newCursor;
        return super.swapCursor(newCursor);
    }
}
