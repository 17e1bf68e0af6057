// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform;

import javax.swing.Icon;

public interface ProjectTemplate {
    String getName();

    String getDescription();

    Icon getIcon();
}
