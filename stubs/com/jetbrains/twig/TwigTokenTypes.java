// Stand-in for the host (PhpStorm's Twig plug-in): only what the plug-in uses.
package com.jetbrains.twig;

import com.intellij.psi.tree.IElementType;

public interface TwigTokenTypes {
    IElementType DOT = new IElementType("DOT", TwigLanguage.INSTANCE);
    IElementType FILTER = new IElementType("FILTER", TwigLanguage.INSTANCE);
    IElementType IDENTIFIER = new IElementType("IDENTIFIER", TwigLanguage.INSTANCE);
    IElementType SINGLE_QUOTE = new IElementType("SINGLE_QUOTE", TwigLanguage.INSTANCE);
    IElementType STRING_TEXT = new IElementType("STRING_TEXT", TwigLanguage.INSTANCE);
    IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", TwigLanguage.INSTANCE);
}
