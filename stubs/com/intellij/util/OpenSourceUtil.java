// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util;

import com.intellij.pom.Navigatable;

public final class OpenSourceUtil {
    public static void navigate(boolean requestFocus, boolean tryNotToScroll, Iterable<? extends Navigatable> navigatables) {
        for (Navigatable navigatable : navigatables) {
            if (navigatable.canNavigate()) navigatable.navigate(requestFocus);
        }
    }
}
