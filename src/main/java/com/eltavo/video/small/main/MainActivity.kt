/*
 * Runs the main screen: a pager of four fragments that only the bottom tab bar can move. The tab
 * mediator builds one tab per page and titles it from titleArgs. Each tab's position indexes both
 * the pager and the fragments list, so the two orders must match. When a tab is selected, the
 * handler restyles the custom tab view through BottomTabBinder and switches the page without
 * animation. Choosing the hot list tab also refreshes that page.
 */
package com.eltavo.video.small.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qujie.video.small.R
import app.activity.BaseActivity
import app.activity.TabSelectionHandler
import app.binding.ActivityMainBinding
import app.home.HomeFragment
import app.hotlist.HotListFragment
import sdk.Logger
import app.main.MainPagerAdapter
import app.main.TabTitleStrategy
import app.settings.SettingFragment
import app.skits.SkitsFragment

class MainActivity : BaseActivity() {

    private val binding: ActivityMainBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityMainBinding.inflate(layoutInflater)
    }
    /**
     * Created once per activity instance. This order fixes the tab order and must line up with
     * titleArgs below.
     */
    private val fragments: List<Fragment> = listOf(
        HomeFragment(),
        HotListFragment(),
        SkitsFragment(),
        SettingFragment()
    )

    override fun initialize(savedInstanceState: Bundle?) {
        setContentView(binding.root)

        // Holds one title per fragment, in the same order; for example, index 1 labels
        // HotListFragment.
        val titleArgs: Array<String> = arrayOf(
            getString(R.string.main_tab_home_text),
            getString(R.string.main_tab_home_list_text),
            getString(R.string.main_tab_skits_text),
            getString(R.string.main_tab_setting_text),
        )


        binding.mainViewPager.adapter = MainPagerAdapter(this, fragments)
        // Swiping is off, so the page changes only through tab selection.
        binding.mainViewPager.isUserInputEnabled = false
        // A limit equal to the page count keeps all four fragments alive once created, instead of
        // dropping those that go off screen.
        binding.mainViewPager.offscreenPageLimit = fragments.size
        TabLayoutMediator(
            binding.bottomTabLayout,
            binding.mainViewPager,
            TabTitleStrategy(this, titleArgs)
        ).attach()
        binding.bottomTabLayout.addOnTabSelectedListener(
            TabSelectionHandler(
                BottomTabBinder,
                { tabBinding, tab ->
                    binding.mainViewPager.setCurrentItem(tab.position, false)
                    // tab.position doubles as the fragment index, which relies on the pager having
                    // one page per entry in fragments.
                    val fragment = fragments[tab.position]
                    if (fragment is HotListFragment) {
                        Logger.log(fragment.logTag, ">>>>>>>>mKsHotspotPage updateView = ")
                        // Selecting the hot list tab reloads its page; nothing happens while that
                        // page is still null.
                        fragment.hotspotPage?.refresh()
                    }
                    tabBinding.tabText.setTextColor(
                        resources.getColor(R.color.main_tab_text_select_color)
                    )
                    tabBinding.tabIndicator.visibility = View.VISIBLE
                },
                { tabBinding, _ ->
                    tabBinding.tabText.setTextColor(resources.getColor(R.color.main_tab_text_color))
                    // The second callback undoes the selected styling: it restores the normal text
                    // colour and removes the indicator from the layout.
                    tabBinding.tabIndicator.visibility = View.GONE
                }
            )
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
