/*
 * The Home tab is a ContentPageFragment with its own layout, frame and position id, and it logs
 * under HomeFragment.
 */
package app.home

import android.os.Bundle
import android.view.View
import app.binding.FragmentHomeBinding
import com.qujie.video.small.R

/**
 * The Home tab: the content SDK's main feed.
 */
class HomeFragment : ContentPageFragment(R.layout.fragment_home_layout, R.id.home_frame_layout, 90009001L) {
    override val logTag = "HomeFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs before super.onViewCreated, which styles the title and starts the page load.
        FragmentHomeBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
    }
}
