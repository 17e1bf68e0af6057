// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    NONE, HIDE_DEFAULT_EDITOR, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR, HIDE_OTHER_EDITORS
}
