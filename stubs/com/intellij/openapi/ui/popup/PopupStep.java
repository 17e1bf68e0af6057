// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
    PopupStep<?> FINAL_CHOICE = null;

    PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
}
