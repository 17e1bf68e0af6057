// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    GENERIC_ERROR_OR_WARNING, WARNING, LIKE_DEPRECATED, LIKE_UNKNOWN_SYMBOL
}
