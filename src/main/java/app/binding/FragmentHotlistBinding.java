/*
 * Binds the hotlist fragment layout. Inflate builds the tree from
 * R.layout.fragment_hotlist_layout, and bind resolves a FrameLayout and a title TextView in that
 * order, throwing on the first one missing. The constructor keeps both along with the
 * RelativeLayout root returned by getRoot.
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

public final class FragmentHotlistBinding implements TabViewHolder {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final FrameLayout hotlistFrameLayout;

    @NonNull
    public final TextView titleText;

    /**
     * Stores the views as given; bind has already checked them for null, but direct callers must
     * do so themselves.
     */
    public FragmentHotlistBinding(@NonNull RelativeLayout rootView,
                                @NonNull FrameLayout hotlistFrameLayout,
                                @NonNull TextView titleText) {
        this.rootView = rootView;
        this.hotlistFrameLayout = hotlistFrameLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHotlistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHotlistBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // parent only supplies layout params here; attaching, when requested, is done by the
        // addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_hotlist_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHotlistBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.hotlist_frame_layout;
            FrameLayout hotlistFrameLayout = (FrameLayout) PermissionUtils.findChildViewById(rootView, id);
            if (hotlistFrameLayout == null) {
                break missingId;
            }

            // This id is taken from another package's R class, so the layout's title view must
            // carry that same id.
            id = com.kwad.sdk.R.id.title;
            TextView titleText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; otherwise the cast throws ClassCastException.
            return new FragmentHotlistBinding((RelativeLayout) rootView, hotlistFrameLayout,
                    titleText);
        }
        // If only the title is absent, id holds the title id at this point, so the message names
        // that id and not hotlist_frame_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
