// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php;

import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.PhpClass;

public final class PhpClassHierarchyUtils {
    public static void processSupers(PhpClass phpClass, boolean processTraits, boolean processInterfaces, Processor<? super PhpClass> processor) {
    }
}
