package app.activity;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import function.Combiner;
import function.Transform;
import holder.TabViewHolder;
import util.Preconditions;
import views.ViewFinder;
import y3.l_2;

/**
 * Forwards tab selection and reselection to callbacks, passing the holder found from the tab's
 * view.
 */
public final class TabSelectionHandler implements TabLayout.d_2 {
    public final Transform<View, TabViewHolder> viewResolver;
    public final Combiner<TabViewHolder, TabLayout.g_2, l_2> tabSelectedAction;
    public final Combiner<TabViewHolder, TabLayout.g_2, l_2> tabReselectedAction;

    @Override
    public void b(TabLayout.g_2 tab) {
        Preconditions.checkNotNull(tab, "tab");
        View view = tab.e;
        if (view != null) {
            TabViewHolder viewHolder = ViewFinder.find(view, viewResolver);
            if (viewHolder != null) {
                Combiner<TabViewHolder, TabLayout.g_2, l_2> action = tabReselectedAction;
                if (action != null) {
                    action.apply(viewHolder, tab);
                }
            }
        }
    }

    @Override
    public void a(TabLayout.g_2 tab) {
        Preconditions.checkNotNull(tab, "tab");
    }

    @Override
    public void c(TabLayout.g_2 tab) {
        Preconditions.checkNotNull(tab, "tab");
        View view = tab.e;
        if (view != null) {
            TabViewHolder viewHolder = ViewFinder.find(view, viewResolver);
            if (viewHolder != null) {
                Combiner<TabViewHolder, TabLayout.g_2, l_2> action = tabSelectedAction;
                if (action != null) {
                    action.apply(viewHolder, tab);
                }
            }
        }
    }

    /**
     * Wildcard arguments are cast to exact types so the fields can be called directly. Either
     * action may be null.
     */
    public TabSelectionHandler(
            Transform<? super View, TabViewHolder> viewResolver,
            Combiner<TabViewHolder, ? super TabLayout.g_2, l_2> tabSelectedAction,
            Combiner<TabViewHolder, ? super TabLayout.g_2, l_2> tabReselectedAction) {
        this.viewResolver = (Transform<View, TabViewHolder>) viewResolver;
        this.tabSelectedAction = (Combiner<TabViewHolder, TabLayout.g_2, l_2>) tabSelectedAction;
        this.tabReselectedAction = (Combiner<TabViewHolder, TabLayout.g_2, l_2>) tabReselectedAction;
    }
}
