/*
 * The Skits tab is a ContentPageFragment with its own layout, frame and position id, and it logs
 * under SkitsFragment.
 */
package app.skits

import android.os.Bundle
import android.view.View
import app.binding.FragmentSkitsBinding
import app.home.ContentPageFragment
import com.qujie.video.small.R

/**
 * The Skits tab: the content SDK's short-drama page under a title.
 */
class SkitsFragment : ContentPageFragment(R.layout.fragment_skits_layout, R.id.skits_frame_layout, 90009002L) {
    override val logTag = "SkitsFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding runs before super.onViewCreated, where the title is styled and the page load
        // begins.
        FragmentSkitsBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
    }
}
