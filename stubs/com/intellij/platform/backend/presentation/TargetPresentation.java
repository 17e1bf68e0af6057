// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform.backend.presentation;

import javax.swing.Icon;

public interface TargetPresentation {
    String getPresentableText();

    String getLocationText();

    Icon getIcon();

    static TargetPresentationBuilder builder(String presentableText) {
        return new TargetPresentationBuilder(presentableText, null, null);
    }
}
