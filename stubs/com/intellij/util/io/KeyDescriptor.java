// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
