// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.Icon;

public final class BadgeIconSupplier {
    private final Icon originalIcon;

    public BadgeIconSupplier(Icon icon) {
        this.originalIcon = icon;
    }

    /** The stand-in draws no badge: the original icon is used either way. */
    public Icon getLiveIndicatorIcon(boolean liveIndicator) {
        return originalIcon;
    }
}
