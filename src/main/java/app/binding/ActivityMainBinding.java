/*
 * Binds the main screen's layout, which pairs a bottom TabLayout with a ViewPager2. Inflate builds
 * the tree from R.layout.activity_main, and bind resolves both children, throwing if either is
 * missing, before the constructor stores them. getRoot returns the RelativeLayout root so it can
 * be placed on screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

public final class ActivityMainBinding implements TabViewHolder {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TabLayout bottomTabLayout;

    @NonNull
    public final ViewPager2 mainViewPager;

    public ActivityMainBinding(@NonNull RelativeLayout rootView,
                                @NonNull TabLayout bottomTabLayout,
                                @NonNull ViewPager2 mainViewPager) {
        this.rootView = rootView;
        this.bottomTabLayout = bottomTabLayout;
        this.mainViewPager = mainViewPager;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, leaving the root detached for the caller to attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView rather than by the inflater; attachToParent true with a
        // null parent ends in NullPointerException.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.bottom_tablayout;
            TabLayout bottomTabLayout = (TabLayout) PermissionUtils.findChildViewById(rootView, id);
            if (bottomTabLayout == null) {
                break missingId;
            }

            // Lookups run in a fixed order, so when both children are absent the message names
            // bottom_tablayout, the first one checked.
            id = R.id.mainViewPager;
            ViewPager2 mainViewPager = (ViewPager2) PermissionUtils.findChildViewById(rootView, id);
            if (mainViewPager == null) {
                break missingId;
            }

            // The root view itself must be a RelativeLayout, or this cast throws
            // ClassCastException.
            return new ActivityMainBinding((RelativeLayout) rootView, bottomTabLayout,
                    mainViewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
