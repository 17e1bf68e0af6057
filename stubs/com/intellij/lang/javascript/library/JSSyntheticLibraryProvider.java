// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript.library;

/** Marks an additional library roots provider whose libraries hold JavaScript. */
public interface JSSyntheticLibraryProvider {
}
