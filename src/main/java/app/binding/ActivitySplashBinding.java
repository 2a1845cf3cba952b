/*
 * Binds the splash layout, whose only required child is a FrameLayout with id splash_layout.
 * Inflate builds the tree, and bind checks that child before wrapping it with the ConstraintLayout
 * root.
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

public final class ActivitySplashBinding implements TabViewHolder {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout splashLayout;

    public ActivitySplashBinding(@NonNull ConstraintLayout rootView,
                                @NonNull FrameLayout splashLayout) {
        this.rootView = rootView;
        this.splashLayout = splashLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because the view is added with
        // addView rather than by the inflater.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // Holds the id being looked up so the error path after the block can report it.
        int id;
        missingId: {
            id = R.id.splash_layout;
            FrameLayout splashLayout = (FrameLayout) PermissionUtils.findChildViewById(rootView, id);
            if (splashLayout == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; another type throws ClassCastException here.
            return new ActivitySplashBinding((ConstraintLayout) rootView, splashLayout);
        }
        // Reached only through break; it turns the id into its full resource name for the message,
        // for example ending in ":id/splash_layout".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
