// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.openapi.util.Key;

public interface PsiModificationTracker {
    Key<?> MODIFICATION_COUNT = new Key<>("MODIFICATION_COUNT");
}
