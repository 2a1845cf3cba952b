/*
 * Base for tabs that load a content page for a fixed position id and place its view in a frame of
 * their layout. onViewCreated styles an optional title, then starts the asynchronous load. On
 * success it attaches trackers named by logTag before swapping the page into the frame.
 */
package app.home

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.ListUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import sdk.Logger
import tracker.PageTrackerBase
import tracker.VideoTrackerBase

/**
 * A tab that shows the content SDK's page for posId in its frame. A load error is only logged and
 * the frame keeps what it shows.
 */
abstract class ContentPageFragment(layoutId: Int, private val frameId: Int, private val posId: Long) : Fragment(layoutId) {
    abstract val logTag: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A layout without a title view is allowed, because the null lookup is skipped.
        view.findViewById<TextView>(com.kwad.sdk.R.id.title)?.let { ListUtils.setTitleStyle(it) }
        val frame = view.findViewById<FrameLayout>(frameId)
        KsAdSDK.getLoadManager().loadContentPage(KsScene.Builder(posId).build(), object : KsLoadManager.KsContentPageListener {
            override fun onError(code: Int, msg: String) {
                Logger.log(logTag, "onError msg = $msg")
            }

            override fun onContentPageLoad(page: KsContentPage) {
                // Returns when the fragment is detached, where activity is null, or when the
                // activity is finishing, so a late callback never touches a dead screen.
                if (activity?.isFinishing != false) return
                page.setPageListener(PageTrackerBase(logTag))
                page.setVideoListener(VideoTrackerBase(logTag))
                // The frame is cleared first so that a repeated load never stacks two pages.
                frame.removeAllViews()
                frame.addView(page.getContentView(requireContext()))
            }
        })
    }
}
