/*
 * Completes component names as dot-separated sub-directory paths under a Livewire view root. The
 * root comes from setViewRoot when that has been called, and otherwise from the first view root in
 * the Livewire settings. The directory handed over by the base class is ignored.
 */
package com.selvotec.plugin.blade.livewire.generation.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.completion.collectSubdirectoryPaths

/** Completes dotted component names from the sub-directories of the chosen Livewire view root. */
class LivewireViewBasedCompletionProvider(private val project: Project) : DirectoryBasedCompletionProvider() {
    /**
     * Null until setViewRoot is called; after that it takes precedence over the settings' first
     * view root.
     */
    private var viewRoot: String? = null

    fun setViewRoot(viewRoot: String) {
        this.viewRoot = viewRoot
    }

    // The component files go under the view root, not under the module directory
    override fun setBaseDirectory(directory: VirtualFile?) {
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        val root = viewRoot ?: LivewireSettings.getInstance(project)?.components?.roots?.viewRoots?.firstOrNull() ?: return
        // The root is resolved as a project file, and nothing is added when it does not exist.
        val directory = LaravelIdeaSettings.getInstance(project).getProjectFile(root) ?: return
        // The '.' separator turns a nested directory such as "admin/users" into "admin.users".
        result.addAllElements(collectSubdirectoryPaths(directory, '.').map(LookupElementBuilder::create))
    }
}
