// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.util;

import java.util.Collection;

public interface CachedValueProvider<T> {
    Result<T> compute();

    class Result<T> {
        private final T value;
        private final Object[] dependencyItems;

        public Result(T value, Object... dependencyItems) {
            this.value = value;
            this.dependencyItems = dependencyItems;
        }

        public static <T> Result<T> create(T value, Object... dependencies) {
            return new Result<>(value, dependencies);
        }

        public static <T> Result<T> create(T value, Collection<?> dependencies) {
            return new Result<>(value, dependencies.toArray());
        }

        public T getValue() {
            return value;
        }

        public Object[] getDependencyItems() {
            return dependencyItems;
        }
    }
}
