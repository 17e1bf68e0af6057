// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public interface NotNullLazyValue<T> extends Supplier<T> {
    T getValue();

    @Override
    default T get() {
        return getValue();
    }

    static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> value) {
        return new NotNullLazyValue<T>() {
            private T computed;

            @Override
            public synchronized T getValue() {
                // A null result is not kept here and is computed again on every call, whereas the
                // platform does not allow null.
                if (computed == null) computed = value.get();
                return computed;
            }
        };
    }
}
