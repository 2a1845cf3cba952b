package app.functional;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface Converter<T, V> extends KProperty<V>, Function1<T, V> {
    Step<T, V> getLink();

    public interface Step<T, V> extends ResultVarargsCall<V>, Function1<T, V> {
    }
}
