// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class VfsUtil extends VfsUtilCore {
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
        for (VirtualFile file : files) file.refresh(async, recursive);
    }

    /** Finds a file: URL in the local file system (other protocols, e.g. jar:, are not known to the stand-in). */
    public static VirtualFile findFileByURL(URL url) {
        if (!"file".equals(url.getProtocol())) return null;
        try {
            return LocalFileSystem.getInstance().findFileByPath(new File(url.toURI()).getAbsolutePath());
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
