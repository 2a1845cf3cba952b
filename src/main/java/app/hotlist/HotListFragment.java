/*
 * Shows a hotspot page from the ad SDK inside this fragment's layout. The constructor supplies the
 * layout and a view-binding delegate. onViewCreated styles the title, then asks the SDK load
 * manager for a hotspot page. When the page loads, the callback attaches page and video trackers
 * and puts the page's entry view into the frame layout. onResume clears the light status bar flag
 * each time the fragment resumes.
 */
package app.hotlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsHotspotPage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.qujie.video.small.R;

import app.activity.ViewBindingDelegate;
import app.binding.FragmentHotlistBinding;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.util.Objects;

import sdk.Logger;

import kotlin.reflect.KProperty;

import app.util.ListUtils;

public final class HotListFragment extends Fragment {

    /**
     * Holds the single property reference passed as the key whenever the binding is read from
     * bindingDelegate; it is filled once in the static initializer.
     */
    public static final KProperty[] DELEGATED_PROPERTIES;

    public final String logTag;

    public final ViewBindingDelegate<FragmentHotlistBinding> bindingDelegate;

    /**
     * Assigned only in the load callback, so it stays null until a page loads, and each later load
     * replaces it.
     */
    public KsHotspotPage hotspotPage;

    // Property metadata handed to the binding delegate
    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl bindingProperty = new PropertyReference1Impl(HotListFragment.class, "binding",
                "getBinding()Lcom/example/video/small/databinding/FragmentHotlistLayoutBinding;", 0);
        // requireNonNull makes class initialization fail if Reflection.property1 returns null.
        Objects.requireNonNull(Reflection.property1(bindingProperty));
        properties[0] = bindingProperty;
        DELEGATED_PROPERTIES = properties;
    }

    public HotListFragment() {
        super(R.layout.fragment_hotlist_layout);
        logTag = "HotListFragment";
        // The delegate supplies the FragmentHotlistBinding that onViewCreated and the load
        // callback read through getValue.
        bindingDelegate = new ViewBindingDelegate<>(FragmentHotlistBinding.class, null, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requireActivity() != null) {
            Activity activity = requireActivity();
            // Clear the light status bar flag
            int visibility = activity.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // Writing the masked value back leaves every other visibility flag unchanged, because
            // only that one bit was cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = bindingDelegate.getValue(this, DELEGATED_PROPERTIES[0]).titleText;
        ListUtils.setTitleStyle(titleText);
        // The scene is built from a fixed numeric id and passed unchanged to the load request.
        KsScene scene = new KsScene.Builder(90009005L).build();
        // The load is asynchronous, so a callback may run after the fragment has lost its host.
        // Errors are only logged under logTag and leave the frame layout as it was.
        KsAdSDK.getLoadManager().loadHotspotPage(scene, new KsLoadManager.KsHotSpotPageListener() {
            @Override
            public void onError(int code, String msg) {
                Logger.log(logTag, "onError msg = " + msg);
            }

            @Override
            public void onKsHotspotPageLoad(KsHotspotPage ksHotspotPage) {
                Activity activity = getActivity();
                // The result is dropped when the fragment has no host or the host is finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                hotspotPage = ksHotspotPage;
                if (ksHotspotPage != null) {
                    ksHotspotPage.setPageListener(new HotListPageTracker(logTag));
                }
                // This checks the same object as the previous check, since hotspotPage was just
                // set to ksHotspotPage.
                if (hotspotPage != null) {
                    hotspotPage.setVideoListener(new HotListVideoTracker(logTag));
                }
                View entryView = ksHotspotPage == null ? null : ksHotspotPage.getHotspotEntryView(requireContext());
                if (entryView != null) {
                    // Clearing the frame before adding keeps only the newest entry view, so a
                    // second successful load does not stack views.
                    bindingDelegate.getValue(HotListFragment.this, DELEGATED_PROPERTIES[0]).hotlistFrameLayout.removeAllViews();
                    bindingDelegate.getValue(HotListFragment.this, DELEGATED_PROPERTIES[0]).hotlistFrameLayout.addView(entryView);
                }
            }
        });
    }
}
