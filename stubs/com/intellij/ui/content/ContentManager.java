// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.content;

public interface ContentManager {
    Content[] getContents();

    Content findContent(String displayName);

    void setSelectedContent(Content content);

    void addContent(Content content);
}
