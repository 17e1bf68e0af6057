/*
 * Completes and resolves project-relative paths in string arguments, searching every directory
 * that getDirectories returns for the current settings. Each directory name becomes a prefix.
 * Completion walks every existing prefix directory with the FileTraverser and turns its relative
 * paths into names with FileFilter.getName. Navigation runs the typed name back through
 * convertToFileName and looks it up under every prefix.
 */
package com.selvotec.plugin.files.path

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.clearFileName

import icons.LaravelIcons

class LaravelPathCompletion(private val getDirectories: (LaravelIdeaSettings) -> List<String>,
                            private val fileTraverser: FileTraverser = RecursiveFileTraverser.INSTANCE,
                            private val fileFilter: FileFilter = PlainFileFilter.INSTANCE
) : StringCompletion {

    /**
     * Single-directory form that uses the default traverser and filter.
     */
    constructor(directory: String) : this({listOf(directory)})

    /**
     * Slashes and backslashes are trimmed from both ends, e.g. "/resources/views\\" becomes
     * "resources/views", before addIfNotEmpty is applied with "/".
     */
    private fun getPrefixes(context: CompletionContext) = this.getDirectories(context.settings)
        .map { it.trim('/', '\\').addIfNotEmpty("/") }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>
        = this.getPrefixes(context).mapNotNull { context.settings.getProjectPsiFileOrDirectory(it + this.fileFilter.convertToFileName(target.contents.clearFileName())) }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Prefixes with no matching project file are skipped. Relative paths use '/' to match the
        // prefix form, and entries that nullize or the filter turn into null are dropped.
        this.getPrefixes(context).mapNotNull { context.settings.getProjectFile(it) }.forEach { directory ->
            this.fileTraverser.getFiles(directory, context.settings)
                .mapNotNull { VfsUtil.getRelativePath(it, directory, '/').nullize() }
                .mapNotNull { this.fileFilter.getName(it) }
                .forEach { set.addElement(SimpleLookup(it, LaravelIcons.laravel)) }
        }
    }
}
