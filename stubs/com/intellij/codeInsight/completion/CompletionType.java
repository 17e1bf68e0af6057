// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

public enum CompletionType {
    BASIC, SMART
}
