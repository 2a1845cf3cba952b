/*
 * Binds the protocol screen, whose layout holds a ScrollWebView, a ProgressBar, a RelativeLayout
 * legalNetworkFail with a legalReload text, and a title bar. Inflating builds the tree from
 * R.layout.activity_protocol, and bind then resolves eleven child ids in a fixed order. The first
 * null result aborts with an exception naming that id, and only a complete set reaches the
 * constructor. The binding keeps just the view references, with getRoot exposing the
 * RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qujie.video.small.R;
import com.eltavo.video.small.about.ScrollWebView;

import util.PermissionUtils;
import view.TabViewHolder;

/**
 * Public fields are final, and each refers into the tree that was passed to bind.
 */
public final class ActivityProtocolBinding implements TabViewHolder {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final RelativeLayout legalNetworkFail;

    @NonNull
    public final TextView legalReload;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final ScrollWebView protocolWebview;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout titleLayout;

    /**
     * Receives every resolved view in bind's order; it runs no checks of its own, so direct
     * callers must supply non-null views.
     */
    public ActivityProtocolBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backImage,
                                 @NonNull View divider,
                                 @NonNull RelativeLayout legalNetworkFail,
                                 @NonNull TextView legalReload, @NonNull TextView legalText,
                                 @NonNull ImageView networkErrImv, @NonNull RelativeLayout parent,
                                 @NonNull ProgressBar pbLoading,
                                 @NonNull ScrollWebView protocolWebview,
                                 @NonNull TextView titleText,
                                 @NonNull ConstraintLayout titleLayout) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.legalNetworkFail = legalNetworkFail;
        this.legalReload = legalReload;
        this.pbLoading = pbLoading;
        this.protocolWebview = protocolWebview;
        this.titleText = titleText;
        this.titleLayout = titleLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityProtocolBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the root is returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityProtocolBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // With a non-null parent, the inflater builds the root's layout params from it even though
        // attachToRoot is false; attaching is left to the addView below.
        View root = inflater.inflate(R.layout.activity_protocol, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityProtocolBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; a missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.back_image;
            ImageView backImage = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            id = R.id.divider;
            // divider is fetched as a plain View with no cast, so any view type under that id
            // passes.
            View divider = PermissionUtils.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.legal_network_fail;
            RelativeLayout legalNetworkFail = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (legalNetworkFail == null) {
                break missingId;
            }

            id = R.id.legal_reload;
            TextView legalReload = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (legalReload == null) {
                break missingId;
            }

            id = R.id.legal_text;
            TextView legalText = (TextView) PermissionUtils.findChildViewById(rootView, id);
            if (legalText == null) {
                break missingId;
            }

            id = R.id.network_err_imv;
            ImageView networkErrImv = (ImageView) PermissionUtils.findChildViewById(rootView, id);
            if (networkErrImv == null) {
                break missingId;
            }

            // The local named parent is a child view found by R.id.parent, not the ViewGroup
            // argument of inflate.
            id = R.id.parent;
            RelativeLayout parent = (RelativeLayout) PermissionUtils.findChildViewById(rootView, id);
            if (parent == null) {
                break missingId;
            }

            id = R.id.pb_loading;
            ProgressBar pbLoading = (ProgressBar) PermissionUtils.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.protocol_webview;
            // If the view under protocol_webview is of another type, this cast throws
            // ClassCastException rather than reporting the view as missing.
            ScrollWebView protocolWebview = (ScrollWebView) PermissionUtils.findChildViewById(rootView, id);
            if (protocolWebview == null) {
                break missingId;
            }

            // title is resolved from another package's R class, so it must match the id the layout
            // gives its title view.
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

            return new ActivityProtocolBinding((RelativeLayout) rootView, backImage, divider,
                    legalNetworkFail, legalReload, legalText, networkErrImv, parent, pbLoading,
                    protocolWebview, titleText, titleLayout);
        }
        // For a tree missing pb_loading, id still holds that id when the block is left, so the
        // message ends with ":id/pb_loading".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
