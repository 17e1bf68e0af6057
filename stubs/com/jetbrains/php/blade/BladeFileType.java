// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade;

import com.intellij.openapi.fileTypes.FileType;

public final class BladeFileType implements FileType {
    public static final BladeFileType INSTANCE = new BladeFileType();

    private BladeFileType() {
    }
}
