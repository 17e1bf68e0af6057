/*
 * A provider that offers no suggestions and ignores any base directory, for places that need a
 * directory based provider but should leave completion empty.
 */
package com.selvotec.plugin.generation.ui.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.vfs.VirtualFile

object EmptyDirectoryBasedCompletionProvider : DirectoryBasedCompletionProvider() {
    override fun setBaseDirectory(directory: VirtualFile?) {
        // Do nothing
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // Do nothing
    }
}
