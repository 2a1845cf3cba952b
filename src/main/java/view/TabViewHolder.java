/*
 * Lets code treat any inflated layout holder alike by asking it for its root view.
 */
package view;

import android.view.View;

/**
 * A typed holder of an inflated layout, exposing its root view.
 */
public interface TabViewHolder {
    View getRoot();
}
