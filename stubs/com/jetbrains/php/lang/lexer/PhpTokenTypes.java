// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/**
 * Each constant is a new IElementType built here that no PHP lexer emits, unlike the host's token
 * types.
 */
public interface PhpTokenTypes {
    IElementType DECIMAL_INTEGER = new IElementType("DECIMAL_INTEGER", PhpLanguage.INSTANCE);
    IElementType IDENTIFIER = new IElementType("IDENTIFIER", PhpLanguage.INSTANCE);
    IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", PhpLanguage.INSTANCE);
    IElementType STRING_LITERAL_SINGLE_QUOTE = new IElementType("STRING_LITERAL_SINGLE_QUOTE", PhpLanguage.INSTANCE);
    IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", PhpLanguage.INSTANCE);
    IElementType kwABSTRACT = new IElementType("kwABSTRACT", PhpLanguage.INSTANCE);
    IElementType kwCLASS = new IElementType("kwCLASS", PhpLanguage.INSTANCE);
    IElementType kwFINAL = new IElementType("kwFINAL", PhpLanguage.INSTANCE);
    IElementType opCOMMA = new IElementType("opCOMMA", PhpLanguage.INSTANCE);
}
