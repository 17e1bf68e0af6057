// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang;

import com.intellij.openapi.fileTypes.FileType;

public class PhpFileType implements FileType {
    public static final PhpFileType INSTANCE = new PhpFileType();

    private PhpFileType() {
    }
}
