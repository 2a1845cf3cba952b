/*
 * Lets a TabLayout drive per-tab view holders. On selection or unselection, it takes the tab's
 * custom view, maps it to a holder through viewResolver, and calls the matching action with that
 * holder and the tab. Reselection does nothing beyond the null check on the tab.
 */
package app.activity;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import view.TabViewHolder;

/**
 * Forwards tab selection and unselection to callbacks, passing the holder bound to the tab's
 * custom view.
 */
public final class TabSelectionHandler<H extends TabViewHolder> implements TabLayout.OnTabSelectedListener {
    /**
     * May return null for a view it does not recognize; no action runs in that case.
     */
    public final Function1<View, H> viewResolver;
    /**
     * Either action may be null, and that event is then ignored.
     */
    public final Function2<H, TabLayout.Tab, Unit> tabSelectedAction;
    public final Function2<H, TabLayout.Tab, Unit> tabUnselectedAction;

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        View view = tab.getCustomView();
        // Tabs without a custom view are skipped, so tabs never given one never reach the actions.
        if (view != null) {
            H viewHolder = viewResolver.invoke(view);
            if (viewHolder != null) {
                Function2<H, TabLayout.Tab, Unit> action = tabUnselectedAction;
                if (action != null) {
                    action.invoke(viewHolder, tab);
                }
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        View view = tab.getCustomView();
        if (view != null) {
            H viewHolder = viewResolver.invoke(view);
            if (viewHolder != null) {
                Function2<H, TabLayout.Tab, Unit> action = tabSelectedAction;
                if (action != null) {
                    action.invoke(viewHolder, tab);
                }
            }
        }
    }

    /**
     * The wildcard parameters let callers pass functions over wider types. The unchecked casts
     * narrow them to the field types, which are only ever given a View or an H and a Tab.
     */
    public TabSelectionHandler(
            Function1<? super View, ? extends H> viewResolver,
            Function2<? super H, ? super TabLayout.Tab, Unit> tabSelectedAction,
            Function2<? super H, ? super TabLayout.Tab, Unit> tabUnselectedAction) {
        this.viewResolver = (Function1<View, H>) viewResolver;
        this.tabSelectedAction = (Function2<H, TabLayout.Tab, Unit>) tabSelectedAction;
        this.tabUnselectedAction = (Function2<H, TabLayout.Tab, Unit>) tabUnselectedAction;
    }
}
