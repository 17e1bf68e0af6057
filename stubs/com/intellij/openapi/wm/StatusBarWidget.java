// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

public interface StatusBarWidget extends Disposable {
    String ID();

    default WidgetPresentation getPresentation() {
        return null;
    }

    default void install(StatusBar statusBar) {
    }

    @Override
    default void dispose() {
    }

    interface WidgetPresentation {
        default String getTooltipText() {
            return null;
        }
    }

    interface TextPresentation extends WidgetPresentation {
        String getText();

        float getAlignment();
    }
}
