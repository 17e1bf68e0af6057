// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

/** References to several objects (e.g. the columns of a key), by name. */
public interface MultiRef {
    int size();

    JBIterable<String> names();
}
