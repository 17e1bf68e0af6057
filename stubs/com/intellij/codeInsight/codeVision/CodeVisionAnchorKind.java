// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.codeVision;

public enum CodeVisionAnchorKind {
    Top, Right, NearScroll, Default
}
