// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.pom;

import com.intellij.platform.backend.navigation.NavigationRequest;

public interface Navigatable {
    default void navigate(boolean requestFocus) {
    }

    default boolean canNavigate() {
        return false;
    }

    default boolean canNavigateToSource() {
        return false;
    }

    default NavigationRequest navigationRequest() {
        return null;
    }
}
