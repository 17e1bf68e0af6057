// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.indexing.ID;

public class PhpClassFqnIndex {
    public static final ID<String, Void> KEY = ID.create("com.jetbrains.php.lang.psi.stubs.indexes.PhpClassFqnIndex");
}
