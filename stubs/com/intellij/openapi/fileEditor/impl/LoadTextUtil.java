// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public final class LoadTextUtil {
    /** The file's text in its charset; empty when it can't be read. */
    public static CharSequence loadText(VirtualFile file) {
        try {
            return new String(file.contentsToByteArray(), file.getCharset());
        } catch (IOException e) {
            return "";
        }
    }
}
