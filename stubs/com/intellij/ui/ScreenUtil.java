// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import java.awt.Rectangle;

public final class ScreenUtil {
    public static void fitToScreen(Rectangle r) {
    }
}
