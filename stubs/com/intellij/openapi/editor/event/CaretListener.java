// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface CaretListener extends EventListener {
    default void caretPositionChanged(CaretEvent event) {
    }
}
