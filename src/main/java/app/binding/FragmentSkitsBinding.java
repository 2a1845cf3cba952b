/*
 * Binds the skits fragment layout. Inflate builds the tree from R.layout.fragment_skits_layout,
 * and bind requires a FrameLayout skits_frame_layout and a title TextView before wrapping them.
 * getRoot returns the RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

public final class FragmentSkitsBinding implements TabViewHolder {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView titleText;

    /**
     * Receives views already checked by bind and assigns them without further checks.
     */
    public FragmentSkitsBinding(@NonNull RelativeLayout rootView,
                                @NonNull FrameLayout skitsFrameLayout,
                                @NonNull TextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSkitsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSkitsBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false; attaching is done by addView and needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_skits_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSkitsBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            // Checked first, so when both children are absent the message names
            // skits_frame_layout.
            id = R.id.skits_frame_layout;
            FrameLayout skitsFrameLayout = (FrameLayout) PermissionUtils.findChildViewById(rootView, id);
            if (skitsFrameLayout == null) {
                break missingId;
            }

            // Resolved from another package's R class; the layout's title view must use that id
            // for this lookup to succeed.
            id = com.kwad.sdk.R.id.title;
            TextView titleText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new FragmentSkitsBinding((RelativeLayout) rootView, skitsFrameLayout, titleText);
        }
        // getResourceName expands the id to "package:type/entry" for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
