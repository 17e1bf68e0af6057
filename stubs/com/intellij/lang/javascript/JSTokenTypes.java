// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

public interface JSTokenTypes {
    IElementType IDENTIFIER = new IElementType("JS:IDENTIFIER", JavascriptLanguage.INSTANCE);
    IElementType STRING_LITERAL = new IElementType("JS:STRING_LITERAL", JavascriptLanguage.INSTANCE);
}
