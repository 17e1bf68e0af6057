// Stand-in for the host (PhpStorm's Twig plug-in): only what the plug-in uses.
package com.jetbrains.twig.elements;

import com.intellij.psi.tree.TokenSet;

public interface TwigElementTypes {
    TwigCompositeElementType ARRAY_LITERAL = new TwigCompositeElementType("ARRAY_LITERAL");
    TwigCompositeElementType ARRAY_VALUE = new TwigCompositeElementType("ARRAY_VALUE");
    TwigCompositeElementType FOR_TAG = new TwigCompositeElementType("FOR_TAG");
    TwigCompositeElementType FUNCTION_CALL = new TwigCompositeElementType("FUNCTION_CALL");
    TokenSet TAGS_WITH_FILE_REF = TokenSet.create();
}
