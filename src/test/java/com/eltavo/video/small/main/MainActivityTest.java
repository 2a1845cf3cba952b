/*
 * Tests the main screen's bottom tab bar and the pager behind it. Selecting a tab moves the
 * ViewPager2 to that page, recolours the tab texts and shows only the selected tab's indicator.
 * The hot list page at position 1 fills its frame only when its content loads. The helpers read
 * tab views through their bound layouts and find the page fragment by its pager tag.
 */
package com.eltavo.video.small.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.qujie.video.small.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.binding.MainBottomTabBinding;
import app.hotlist.HotListFragment;
import support.AppTestBase;

public class MainActivityTest extends AppTestBase {

    /**
     * setup runs the activity lifecycle, and idling the main looper lets work posted during
     * creation, such as tab and page setup, finish.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Each tab carries a custom view, and binding it exposes its text and indicator.
     */
    private static MainBottomTabBinding tab(TabLayout tabs, int position) {
        return MainBottomTabBinding.bind(tabs.getTabAt(position).getCustomView());
    }

    /**
     * The lookup relies on the pager tagging each page fragment with "f" plus its item id, so "f1"
     * is the page at position 1.
     */
    private HotListFragment hotList(MainActivity main) {
        return (HotListFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
    }

    @Test
    public void selectingATabShowsItsPageAndMarksOnlyThatTab() {
        // Consent is given before start, which the loaded hot list page depends on in this test.
        consent();
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.bottom_tablayout);
        ViewPager2 pager = main.findViewById(R.id.mainViewPager);
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_tab_setting_text), tab(tabs, 3).tabText.getText().toString());
        // On launch only tab 0 shows its indicator.
        assertEquals(View.VISIBLE, tab(tabs, 0).tabIndicator.getVisibility());

        tabs.getTabAt(1).select();
        // Idling lets the pager switch and create the page fragment before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pager.getCurrentItem());
        int selected = main.getResources().getColor(R.color.main_tab_text_select_color);
        assertEquals(selected, tab(tabs, 1).tabText.getCurrentTextColor());
        assertEquals(View.VISIBLE, tab(tabs, 1).tabIndicator.getVisibility());
        assertEquals(main.getResources().getColor(R.color.main_tab_text_color), tab(tabs, 0).tabText.getCurrentTextColor());
        assertEquals(View.GONE, tab(tabs, 0).tabIndicator.getVisibility());
        // A loaded page puts exactly one child into the hot list frame.
        FrameLayout frame = hotList(main).requireView().findViewById(R.id.hotlist_frame_layout);
        assertEquals(1, frame.getChildCount());
        assertNotNull(hotList(main).hotspotPage);
    }

    @Test
    public void aPageThatFailsToLoadLeavesItsFrameAsItWas() {
        // Unlike the first test, no consent is given here. The hot list page is expected to stay
        // empty while the activity keeps running.
        MainActivity main = start();
        ViewGroup home = main.findViewById(R.id.home_frame_layout);
        assertEquals(0, home.getChildCount());
        main.<TabLayout>findViewById(R.id.bottom_tablayout).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hotList(main).hotspotPage);
        FrameLayout frame = hotList(main).requireView().findViewById(R.id.hotlist_frame_layout);
        assertEquals(0, frame.getChildCount());
        assertFalse(main.isFinishing());
    }
}
