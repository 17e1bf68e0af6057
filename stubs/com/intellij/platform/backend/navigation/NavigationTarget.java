// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform.backend.navigation;

import com.intellij.model.Pointer;
import com.intellij.platform.backend.presentation.TargetPresentation;

public interface NavigationTarget {
    Pointer<? extends NavigationTarget> createPointer();

    TargetPresentation computePresentation();

    NavigationRequest navigationRequest();
}
