/*
 * Binds the settings fragment layout, whose required children include the RelativeLayouts
 * aboutLayout, checkUpdateLayout, clearCacheLayout and helpLayout, along with several TextViews
 * and ImageViews. Inflate builds the tree from R.layout.fragment_setting_layout and hands it to
 * bind. Bind resolves ten ids in a fixed order and aborts at the first one missing. The
 * constructor then wraps the resolved views, and getRoot returns the LinearLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

/**
 * All fields are final and set in the constructor, so screen code can change what the views show
 * but not which views the binding points at.
 */
public final class FragmentSettingBinding implements TabViewHolder {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RelativeLayout aboutLayout;

    @NonNull
    public final RelativeLayout checkUpdateLayout;

    @NonNull
    public final RelativeLayout clearCacheLayout;

    @NonNull
    public final TextView clearCacheSize;

    @NonNull
    public final RelativeLayout helpLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView titleVersion;

    public FragmentSettingBinding(@NonNull LinearLayout rootView,
                                @NonNull RelativeLayout aboutLayout,
                                @NonNull RelativeLayout checkUpdateLayout,
                                @NonNull RelativeLayout clearCacheLayout,
                                @NonNull TextView clearCacheSize,
                                @NonNull RelativeLayout helpLayout, @NonNull ImageView logoIcon,
                                @NonNull ImageView rightImage, @NonNull TextView titleText,
                                @NonNull TextView titleName, @NonNull TextView titleVersion) {
        this.rootView = rootView;
        this.aboutLayout = aboutLayout;
        this.checkUpdateLayout = checkUpdateLayout;
        this.clearCacheLayout = clearCacheLayout;
        this.clearCacheSize = clearCacheSize;
        this.helpLayout = helpLayout;
        this.titleText = titleText;
        this.titleVersion = titleVersion;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attach: the root comes back free-standing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Passing parent lets the inflater build layout params for the root even though
        // attachToRoot is false; the explicit addView then attaches it. With attachToParent true
        // and parent null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_setting_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.about_layout;
            RelativeLayout aboutLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (aboutLayout == null) {
                break missingId;
            }

            id = R.id.check_update_layout;
            RelativeLayout checkUpdateLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (checkUpdateLayout == null) {
                break missingId;
            }

            id = R.id.clear_cache_layout;
            RelativeLayout clearCacheLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (clearCacheLayout == null) {
                break missingId;
            }

            // clear_cache_size must be a TextView; a view of another type under that id throws
            // ClassCastException instead of being reported missing.
            id = R.id.clear_cache_size;
            TextView clearCacheSize = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (clearCacheSize == null) {
                break missingId;
            }

            id = R.id.help_layout;
            RelativeLayout helpLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (helpLayout == null) {
                break missingId;
            }

            id = R.id.logo_icon;
            ImageView logoIcon = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (logoIcon == null) {
                break missingId;
            }

            id = R.id.right_image;
            ImageView rightImage = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            // Unlike the other lookups, this id is read from another package's R class; the check
            // passes only if the layout's title view uses that id.
            id = com.kwad.sdk.R.id.title;
            TextView titleText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.title_name;
            TextView titleName = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (titleName == null) {
                break missingId;
            }

            id = R.id.title_version;
            TextView titleVersion = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (titleVersion == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout, and it runs only after all ten
            // lookups succeed.
            return new FragmentSettingBinding((LinearLayout) rootView, aboutLayout,
                    checkUpdateLayout, clearCacheLayout, clearCacheSize, helpLayout, logoIcon,
                    rightImage, titleText, titleName, titleVersion);
        }
        // id still holds the first missing id. For example, a tree that has the five views checked
        // before logo_icon but lacks logo_icon yields a message ending in ":id/logo_icon".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
