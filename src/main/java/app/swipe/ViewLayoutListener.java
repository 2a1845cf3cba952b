/*
 * Callback that receives a view with left, top, right, bottom values.
 */
package app.swipe;

import android.view.View;

public interface ViewLayoutListener {
    void onViewLaidOut(View v, int left, int top, int right, int bottom);
}
