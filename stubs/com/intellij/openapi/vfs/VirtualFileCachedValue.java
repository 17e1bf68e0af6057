// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

/** A value computed from a file, with the file's time stamp it was computed at. */
public final class VirtualFileCachedValue<T> {
    private final long timeStamp;
    private final T value;

    public VirtualFileCachedValue(long timeStamp, T value) {
        this.timeStamp = timeStamp;
        this.value = value;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public T getValue() {
        return value;
    }
}
