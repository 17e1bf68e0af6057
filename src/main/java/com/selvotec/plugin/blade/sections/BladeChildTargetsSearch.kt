/*
 * Finds the directives in Blade files that extend a given file, directly or through a chain of
 * layouts, whose name matches the searched name. find starts from the view name of the start file.
 * It asks the index built by BladeChildSectionsIndex for files keyed
 * '<view><directivePrefix>|<name>' and collects matching directives of the given types from them.
 * It then looks up the files keyed '<view>@empty', which are the files that extend this view, and
 * repeats the search from each with the depth budget lowered by one.
 */
package com.selvotec.plugin.blade.sections

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.blade.psi.BladeDirectiveElementType
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.selvotec.plugin.blade.directives.BladeDirectivesVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.util.LinkedList

class BladeChildTargetsSearch(
    private val startFile: PsiFile,
    private val name: String,
    private val directivePrefix: String,
    private val types: Set<BladeDirectiveElementType>,
) {
    companion object {
        val INDEX_KEY: ID<String, Unit> = ID.create("selvotec.blade_child_sections")
    }

    private val project = startFile.project
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val psiManager = PsiManager.getInstance(project)
    private val fileBasedIndex = FileBasedIndex.getInstance()

    fun find(): List<BladePsiDirective> = LinkedList<BladePsiDirective>().apply {
        // The budget of 10 limits how many layers of extending files are searched, so a cycle of
        // @extends cannot recurse without end.
        startFile.virtualFile.findAllChildTargets(10, this)
    }

    private fun VirtualFile.findAllChildTargets(limit: Int, result: MutableList<BladePsiDirective>) {
        // The key is the view name that the settings resolve for this file. It has to match the
        // dotted parent names that the index writes.
        val key = settings.moduleSystem.projectViews.getViewName(this)

        val containingFiles = fileBasedIndex.getContainingFiles(
            INDEX_KEY,
            "$key$directivePrefix|${this@BladeChildTargetsSearch.name}",
            GlobalSearchScope.allScope(project),
        )

        for (virtualFile in containingFiles) {
            (psiManager.findFile(virtualFile) as? BladeFileImpl)?.acceptChildren(
                BladeDirectivesVisitor(types) { element, name ->
                    if (name == this@BladeChildTargetsSearch.name) {
                        // Matches from every level go into the same list, in the order the levels
                        // are searched.
                        result += element
                        false
                    } else {
                        true
                    }
                }
            )
        }

        // At a budget of zero, only this file's direct children are searched, and the search does
        // not descend further.
        if (limit > 0) {
            val containingFiles = fileBasedIndex.getContainingFiles(
                INDEX_KEY,
                "$key@empty",
                GlobalSearchScope.allScope(project),
            )

            for (virtualFile in containingFiles) {
                virtualFile.findAllChildTargets(limit - 1, result)
            }
        }
    }
}
