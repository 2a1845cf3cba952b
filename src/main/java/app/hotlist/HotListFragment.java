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

import i4.m_2;
import i4.p_2;

import java.util.Objects;

import log.Logger;

import app.functional.g_2;

import style.TextViewStyler;

public final class HotListFragment extends Fragment {

    /**
     * Index 0 is the key that bindingDelegate.getValue uses to fetch the binding.
     */
    public static final g_2[] DELEGATED_PROPERTIES;

    public final String logTag;

    public final ViewBindingDelegate bindingDelegate;

    public KsHotspotPage hotspotPage;

    // Property metadata handed to the binding delegate
    static {
        g_2[] properties = new g_2[1];
        m_2 bindingProperty = new m_2(HotListFragment.class, "binding",
                "getBinding()Lcom/example/video/small/databinding/FragmentHotlistLayoutBinding;", 0);
        Objects.requireNonNull(p_2.a);
        properties[0] = bindingProperty;
        DELEGATED_PROPERTIES = properties;
    }

    public HotListFragment() {
        // The Fragment inflates this layout, and the binding delegate binds to that view.
        super(R.layout.fragment_hotlist_layout);
        logTag = "HotListFragment";
        bindingDelegate = new ViewBindingDelegate<>(FragmentHotlistBinding.class, null, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requireActivity() != null) {
            // Runs on every resume, so the flag is cleared each time this screen returns.
            Activity activity = requireActivity();
            // Clear the light status bar flag (0x2000)
            int visibility = activity.getWindow().getDecorView().getSystemUiVisibility() & ~0x2000;
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = ((FragmentHotlistBinding) bindingDelegate.getValue(this, DELEGATED_PROPERTIES[0])).title;
        TextViewStyler.applyStyle(titleText);
        KsScene scene = new KsScene.Builder(90009005L).build();
        // The load is asynchronous, so the callback can arrive after the view has changed.
        KsAdSDK.getLoadManager().loadHotspotPage(scene, new KsLoadManager.KsHotSpotPageListener() {
            @Override
            public void onError(int code, String msg) {
                // Errors are only logged, and the container keeps whatever it already shows.
                Logger.log(logTag, "onError msg = " + msg);
            }

            @Override
            public void onKsHotspotPageLoad(KsHotspotPage ksHotspotPage) {
                Activity activity = getActivity();
                // The result is dropped only when the host is finishing; a null activity still
                // continues.
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                // Kept in a field so the page outlives the callback.
                hotspotPage = ksHotspotPage;
                if (ksHotspotPage != null) {
                    ksHotspotPage.setPageListener(new HotListPageTracker(logTag));
                }
                if (hotspotPage != null) {
                    hotspotPage.setVideoListener(new HotListVideoTracker(logTag));
                }
                // A null page or a null entry view leaves the container unchanged.
                View entryView = ksHotspotPage == null ? null : ksHotspotPage.getHotspotEntryView(requireContext());
                if (entryView != null) {
                    ((FragmentHotlistBinding) bindingDelegate.getValue(HotListFragment.this, DELEGATED_PROPERTIES[0])).container.removeAllViews();
                    ((FragmentHotlistBinding) bindingDelegate.getValue(HotListFragment.this, DELEGATED_PROPERTIES[0])).container.addView(entryView);
                }
            }
        });
    }
}
