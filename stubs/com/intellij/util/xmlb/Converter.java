// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.xmlb;

public abstract class Converter<T> {
    public abstract T fromString(String value);

    public abstract String toString(T value);
}
