// Stand-in for the host (PhpStorm's Twig plug-in): only what the plug-in uses.
package com.jetbrains.twig.elements;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.twig.TwigLanguage;

public class TwigCompositeElementType extends IElementType {
    public TwigCompositeElementType(String debugName) {
        super(debugName, TwigLanguage.INSTANCE);
    }
}
