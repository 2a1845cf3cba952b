/*
 * Binds a tab layout made of a LinearLayout holding an ImageView tabIndicator and a TextView
 * tabText. Inflate builds it from R.layout.main_bottom_tab, and bind checks both children before
 * the constructor stores them. Each inflate call yields a fresh tree, so one binding serves one
 * tab view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

public final class MainBottomTabBinding implements TabViewHolder {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView tabIndicator;

    @NonNull
    public final TextView tabText;

    public MainBottomTabBinding(@NonNull LinearLayout rootView,
                                @NonNull ImageView tabIndicator, @NonNull TextView tabText) {
        this.rootView = rootView;
        this.tabIndicator = tabIndicator;
        this.tabText = tabText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBottomTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBottomTabBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if any, only shapes the root's layout params; attaching is done by the
        // addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.main_bottom_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBottomTabBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.tab_indicator;
            ImageView tabIndicator = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (tabIndicator == null) {
                break missingId;
            }

            // Reached only when tab_indicator was found, so a failure here names tab_text.
            id = R.id.tab_text;
            TextView tabText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (tabText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new MainBottomTabBinding((LinearLayout) rootView, tabIndicator, tabText);
        }
        // Converts the stored id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
