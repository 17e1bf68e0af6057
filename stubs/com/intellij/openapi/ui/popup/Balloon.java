// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

public interface Balloon extends Disposable {
    void show(RelativePoint target, Position preferredPosition);

    enum Position {
        below, above, atLeft, atRight
    }
}
