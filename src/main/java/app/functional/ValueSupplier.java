package app.functional;

import functions.Producer;

public interface ValueSupplier<V> extends Property, Producer {
    V get();
}
