/*
 * Binds the home fragment's layout. Inflate builds it from R.layout.fragment_home_layout, and bind
 * requires a FrameLayout with id home_frame_layout before wrapping the ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

public final class FragmentHomeBinding implements TabViewHolder {
    @NonNull
    public final ConstraintLayout rootView;

    public FragmentHomeBinding(@NonNull ConstraintLayout rootView,
                                @NonNull FrameLayout homeFrameLayout) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the returned root is not attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here in both cases; the addView below does the attaching, which
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_home_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // Carries the current id out of the labeled block to the error path.
        int id;
        missingId: {
            id = R.id.home_frame_layout;
            FrameLayout homeFrameLayout = (FrameLayout) PermissionUtils.findChildViewById(rootView, id);
            if (homeFrameLayout == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new FragmentHomeBinding((ConstraintLayout) rootView, homeFrameLayout);
        }
        // getResourceName gives the "package:type/entry" name for the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
