/*
 * TabLayoutMediator calls this once per tab. It inflates a fresh custom tab view, titles it from
 * titles[position] and marks the default tab. titles needs an entry for every page, otherwise the
 * indexing throws.
 */
package app.main

import android.app.Activity
import android.view.View
import app.binding.MainBottomTabBinding
import com.eltavo.video.small.main.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qujie.video.small.R

/**
 * Gives each tab a main_bottom_tab view titled by its position; the tab at DEFAULT_INDEX, which
 * the pager starts on, is styled as selected.
 */
class TabTitleStrategy(private val activity: Activity, private val titles: Array<String>) :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val tabBinding = MainBottomTabBinding.inflate(activity.layoutInflater)
        tabBinding.tabText.text = titles[position]
        // This sets only the starting look; later selection changes are not handled here.
        if (position == MainActivity.DEFAULT_INDEX) {
            tabBinding.tabText.setTextColor(activity.resources.getColor(R.color.main_tab_text_select_color))
            tabBinding.tabIndicator.visibility = View.VISIBLE
        }
        tab.customView = tabBinding.root
    }
}
