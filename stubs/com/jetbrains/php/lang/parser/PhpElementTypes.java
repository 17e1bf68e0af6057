// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/**
 * No parser builds nodes of these types here, unlike the host's PHP parser.
 */
public interface PhpElementTypes {
    IElementType ARRAY_CREATION_EXPRESSION = new IElementType("ARRAY_CREATION_EXPRESSION", PhpLanguage.INSTANCE);
    IElementType ARRAY_KEY = new IElementType("ARRAY_KEY", PhpLanguage.INSTANCE);
    IElementType ARRAY_VALUE = new IElementType("ARRAY_VALUE", PhpLanguage.INSTANCE);
    IElementType CLASS_CONSTANT_REFERENCE = new IElementType("CLASS_CONSTANT_REFERENCE", PhpLanguage.INSTANCE);
    IElementType HASH_ARRAY_ELEMENT = new IElementType("HASH_ARRAY_ELEMENT", PhpLanguage.INSTANCE);
}
