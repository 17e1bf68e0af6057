// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.actions;

public interface ReaderModeProvider {
    enum ReaderMode {
        LIBRARIES_AND_READ_ONLY, LIBRARIES, READ_ONLY
    }
}
