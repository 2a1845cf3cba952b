/*
 * Callback pair for a view attaching to or detaching from a window.
 */
package app.swipe;

import android.view.View;

public interface ViewAttachListener {
    void onViewAttachedToWindow(View v);
    void onViewDetachedFromWindow(View v);
}
