/*
 * Binds a fragment's layout to a view-binding class through reflection and caches the result for
 * one root view. getValue picks the root, which is either the fragment's view or whatever rootOf
 * returns. It calls the class's static bind(View) only when nothing is cached or the root has
 * changed, so a fragment whose view is recreated gets a fresh binding.
 */
package app.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

/**
 * A fragment's binding, bound with the binding class's static bind(View) to the fragment's view
 * (or to what rootOf returns) and bound again when that view is replaced.
 */
public final class ViewBindingDelegate<T> {
    private final Class<T> bindingClass;
    private final Function1<Fragment, View> rootOf;
    private View boundRoot;
    private T binding;

    public ViewBindingDelegate(Class<T> bindingClass) {
        // With 2 as defaults, the rootOf argument is dropped even though it is already null.
        this(bindingClass, null, 2);
    }

    /**
     * Bit 2 of defaults leaves rootOf unset, as a Kotlin default argument would: the fragment's
     * own view is bound.
     */
    public ViewBindingDelegate(Class<T> bindingClass, Function1<Fragment, View> rootOf, int defaults) {
        this.bindingClass = bindingClass;
        this.rootOf = (defaults & 2) == 0 ? rootOf : null;
    }

    public T getValue(Fragment thisRef, KProperty<?> property) {
        // requireView throws IllegalStateException before onCreateView or after the view is
        // destroyed, so getValue only works while the view exists.
        View root = rootOf == null ? thisRef.requireView() : rootOf.invoke(thisRef);
        // The check compares identity, not equals, so any new root view forces a rebind.
        if (binding == null || boundRoot != root) {
            try {
                Method bind = bindingClass.getMethod("bind", View.class);
                binding = bindingClass.cast(bind.invoke(null, root));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot bind " + bindingClass.getName() + " for " + property.getName(), e);
            }
            boundRoot = root;
        }
        return binding;
    }
}
