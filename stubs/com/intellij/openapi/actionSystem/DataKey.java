// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    /**
     * Each call makes a new key here, while the platform keeps one shared key per name.
     */
    public static <T> DataKey<T> create(String name) {
        return new DataKey<>(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) {
        return (T) dataContext.getData(name);
    }
}
