// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.BladeLanguage;

public class BladeDirectiveElementType extends IElementType {
    public BladeDirectiveElementType(String debugName) {
        super(debugName, BladeLanguage.INSTANCE);
    }
}
