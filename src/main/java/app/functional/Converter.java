package app.functional;

import functions.Transform;

public interface Converter<T, V> extends Property<V>, Transform<T, V> {
    Step<T, V> getLink();

    public interface Step<T, V> extends ResultVarargsCall, Transform<T, V> {
    }
}
