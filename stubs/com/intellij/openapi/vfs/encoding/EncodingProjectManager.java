// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.project.Project;

import java.nio.charset.Charset;

public abstract class EncodingProjectManager {
    public static EncodingProjectManager getInstance(Project project) {
        return project.getService(EncodingProjectManager.class);
    }

    public abstract Charset getDefaultCharset();
}
