// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

public interface ListPopupStep<T> extends PopupStep<T> {
    java.util.List<T> getValues();

    String getTitle();

    String getTextFor(T value);

    javax.swing.Icon getIconFor(T value);
}
