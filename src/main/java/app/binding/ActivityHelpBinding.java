/*
 * Binds the help-screen layout. The inflate overloads build the view tree from
 * R.layout.activity_help and pass it to bind, which resolves seven children by id and stops at the
 * first absent one. Only after all lookups succeed does the constructor wrap them, so each public
 * field refers to a live child of the same tree. getRoot gives back the ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qujie.video.small.R;

import util.PermissionUtils;
import view.TabViewHolder;

/**
 * Fields are final and set once in the constructor, so a binding always points at one fixed tree.
 */
public final class ActivityHelpBinding implements TabViewHolder {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final RelativeLayout feedbackLayout;

    @NonNull
    public final RelativeLayout serviceLayout;

    @NonNull
    public final TextView telText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout titleLayout;

    public ActivityHelpBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImage,
                                @NonNull RelativeLayout feedbackLayout,
                                @NonNull ImageView rightSkipImage,
                                @NonNull RelativeLayout serviceLayout, @NonNull TextView telText,
                                @NonNull TextView titleText,
                                @NonNull ConstraintLayout titleLayout) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.feedbackLayout = feedbackLayout;
        this.serviceLayout = serviceLayout;
        this.telText = telText;
        this.titleText = titleText;
        this.titleLayout = titleLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached inflate; the returned root has no parent until the caller adds
        // it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, it is passed so the inflater can produce layout params of the
        // parent's type for the root, while attaching is left to the explicit addView.
        View root = inflater.inflate(R.layout.activity_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHelpBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.back_image;
            ImageView backImage = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            id = R.id.feedback_layout;
            RelativeLayout feedbackLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (feedbackLayout == null) {
                break missingId;
            }

            // right_skip_image is required as well; a layout lacking it makes bind throw before
            // any binding is built.
            id = R.id.right_skip_image;
            ImageView rightSkipImage = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (rightSkipImage == null) {
                break missingId;
            }

            id = R.id.service_layout;
            RelativeLayout serviceLayout = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (serviceLayout == null) {
                break missingId;
            }

            id = R.id.tel_textview;
            TextView telText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (telText == null) {
                break missingId;
            }

            // This id is resolved from another package's R class, so the lookup depends on that id
            // matching the title view inflated here.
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

            // The root must be a ConstraintLayout; otherwise the cast fails with
            // ClassCastException.
            return new ActivityHelpBinding((ConstraintLayout) rootView, backImage, feedbackLayout,
                    rightSkipImage, serviceLayout, telText, titleText, titleLayout);
        }
        // Resources.getResourceName turns the failing id into its "package:type/entry" form, for
        // example ending in ":id/tel_textview" when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
