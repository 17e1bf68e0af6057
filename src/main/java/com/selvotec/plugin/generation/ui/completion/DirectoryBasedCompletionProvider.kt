package com.selvotec.plugin.generation.ui.completion

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.TextFieldCompletionProvider

abstract class DirectoryBasedCompletionProvider : TextFieldCompletionProvider() {
    /**
     * Sets the directory that completions are relative to. Null means there is none.
     */
    abstract fun setBaseDirectory(directory: VirtualFile?)
}
