/*
 * Suggests folder paths for a component name field from up to two roots: the class directory set
 * through setBaseDirectory and the view directory resolved on each request. Each side is included
 * only while its lambda returns true. Class paths are joined with backslashes, view paths with
 * dots, and every path ends in its delimiter. The suggestions are rebuilt from the file system on
 * every completion call rather than cached.
 */
package com.selvotec.plugin.generation.ui.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.vfs.VirtualFile

class ComponentFolderCompletionProvider(private val viewDirectoryResolver: () -> VirtualFile?, private val includeClassSide: () -> Boolean, private val includeViewSide: () -> Boolean) : DirectoryBasedCompletionProvider() {
    /**
     * Stays null until setBaseDirectory is called, in which case the class side adds nothing.
     */
    private var classDirectory: VirtualFile? = null

    override fun setBaseDirectory(directory: VirtualFile?) {
        classDirectory = directory
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // The typed text, offset and prefix are not used here; every collected path is offered.
        result.addAllElements(collectCompletions())
    }

    fun collectCompletions(): List<LookupElement> {
        // Insertion-ordered, so class suggestions are listed before view suggestions.
        val labels = linkedSetOf<String>()

        if (includeClassSide()) {
            // Copied to a local so the null check still holds for the mutable property when it is
            // used.
            val currentClassDirectory = classDirectory
            if (currentClassDirectory != null) {
                labels.addAll(collectSubdirectoryPaths(currentClassDirectory, CLASS_DELIMITER))
            }
        }

        if (includeViewSide()) {
            // The resolver runs on each call, so the view directory can differ between
            // completions; a null result skips the view side.
            viewDirectoryResolver()?.let { viewDirectory ->
                labels.addAll(collectSubdirectoryPaths(viewDirectory, VIEW_DELIMITER))
            }
        }

        return labels.map(LookupElementBuilder::create)
    }

    companion object {
        private const val CLASS_DELIMITER = '\\'
        private const val VIEW_DELIMITER = '.'
    }
}
