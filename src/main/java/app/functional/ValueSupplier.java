package app.functional;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface ValueSupplier<V> extends KProperty, Function0 {
    V get();
}
