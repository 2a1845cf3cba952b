/*
 * Inflates or wraps the about-screen layout and hands back its views as typed, final fields.
 * Either inflate overload runs the layout inflater and passes the resulting tree to bind. Bind
 * checks that ten child views exist before the constructor runs, so a binding is never built over
 * an incomplete tree. The object holds nothing but view references, and getRoot returns the outer
 * LinearLayout for the caller to place on screen.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

/**
 * Implements TabViewHolder through getRoot; every field is final, so each is set once in the
 * constructor and keeps pointing at the same view.
 */
public final class ActivityAboutBinding implements TabViewHolder {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final RelativeLayout permisionLayout;

    @NonNull
    public final RelativeLayout personalLayout;

    @NonNull
    public final RelativeLayout privacyLayout;

    @NonNull
    public final RelativeLayout privacyLayout1;

    @NonNull
    public final RelativeLayout qualificationsLayout;

    @NonNull
    public final RelativeLayout sdkLayout;

    @NonNull
    public final ConstraintLayout titleLayout;

    @NonNull
    public final RelativeLayout userLayout;

    /**
     * Receives the views in the order bind resolves them and assigns them as they are; it runs no
     * checks, so a direct caller must pass non-null views itself.
     */
    public ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageView backImage,
                                @NonNull RelativeLayout permisionLayout,
                                @NonNull RelativeLayout personalLayout,
                                @NonNull RelativeLayout privacyLayout,
                                @NonNull RelativeLayout privacyLayout1,
                                @NonNull RelativeLayout qualificationsLayout,
                                @NonNull RelativeLayout sdkLayout, @NonNull TextView titleText,
                                @NonNull ConstraintLayout titleLayout,
                                @NonNull RelativeLayout userLayout) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.permisionLayout = permisionLayout;
        this.personalLayout = personalLayout;
        this.privacyLayout = privacyLayout;
        this.privacyLayout1 = privacyLayout1;
        this.qualificationsLayout = qualificationsLayout;
        this.sdkLayout = sdkLayout;
        this.titleLayout = titleLayout;
        this.userLayout = userLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root is returned unattached and the caller
        // decides where it goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when asked to attach, so the parent is used only
        // to build the root's layout params and the addView below does the attaching. With
        // attachToParent true, parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAboutBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        // The labeled block lets any failed lookup jump straight to the error path after it; only
        // a full run of all ten lookups reaches the return.
        missingId: {
            id = R.id.back_image;
            ImageView backImage = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            id = R.id.permision_layout;
            RelativeLayout permisionLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (permisionLayout == null) {
                break missingId;
            }

            id = R.id.personal_layout;
            RelativeLayout personalLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (personalLayout == null) {
                break missingId;
            }

            id = R.id.privacy_layout;
            RelativeLayout privacyLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (privacyLayout == null) {
                break missingId;
            }

            id = R.id.privacy_layout_1;
            RelativeLayout privacyLayout1 = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (privacyLayout1 == null) {
                break missingId;
            }

            id = R.id.qualifications_layout;
            RelativeLayout qualificationsLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (qualificationsLayout == null) {
                break missingId;
            }

            id = R.id.sdk_layout;
            RelativeLayout sdkLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (sdkLayout == null) {
                break missingId;
            }

            // The title id comes from another package's R class rather than the app's own, so this
            // check passes only if the inflated tree holds a view with that exact id.
            id = com.kwad.sdk.R.id.title;
            TextView titleText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.title_layout;
            ConstraintLayout titleLayout = (ConstraintLayout) PermissionUtils.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.user_layout;
            RelativeLayout userLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (userLayout == null) {
                break missingId;
            }

            // The cast requires the passed root to be a LinearLayout; any other type throws
            // ClassCastException here, after all lookups have passed.
            return new ActivityAboutBinding((LinearLayout) rootView, backImage, permisionLayout,
                    personalLayout, privacyLayout, privacyLayout1, qualificationsLayout, sdkLayout,
                    titleText, titleLayout, userLayout);
        }
        // id still holds the last id tried, which is the first one that failed. For example, a
        // tree without sdk_layout yields "Missing required view with ID: " followed by a name
        // ending in ":id/sdk_layout".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
