/*
 * Finds the Blade files that reference a view and pulls view references out of one Blade file.
 * processValues walks the directives of the listed types and reports each view name found. Slashes
 * in the name become dots, the parameter set is empty, and the directive element is passed along.
 * getUsageBladeFiles queries the file-based index stored under INDEX_KEY, which is filled by
 * calling processValues on each Blade file.
 */
package com.selvotec.plugin.blade.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.blade.BladeFileType
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.blade.psi.BladeTokenTypes
import com.selvotec.plugin.blade.directives.BladeDirectivesAllParametersVisitor

object BladeViewUsages {

    /**
     * This key is shared by BladeViewUsagesIndex and BladeViewUsagesProvider. Index keys are
     * dotted view names.
     */
    val INDEX_KEY: ID<String, Set<String>> = ID.create("selvotec.blade_view_usages")

    fun getUsageBladeFiles(viewName: String, project: Project): List<BladeFileImpl> {
        val fileBasedIndex = FileBasedIndex.getInstance()
        val scope = GlobalSearchScope.allScope(project)
        // The search covers the whole project and its libraries, limited to files of the Blade
        // file type.
        val usageFiles = fileBasedIndex.getContainingFiles(INDEX_KEY, viewName, GlobalSearchScope.getScopeRestrictedByFileTypes(scope, BladeFileType.INSTANCE))
        val matchedPsiFiles = mutableListOf<BladeFileImpl>()
        usageFiles.forEach {
            // Files that do not resolve to a BladeFileImpl are dropped, so the result can be
            // shorter than the index hit list.
            val psiFile = PsiManager.getInstance(project).findFile(it)
            if (psiFile is BladeFileImpl) {
                matchedPsiFiles.add(psiFile)
            }
        }
        return matchedPsiFiles
    }

    fun processValues(
        psiFile: PsiFile,
        process: (String, Set<String>, PsiElement) -> Unit
    ) {
        // Files that are not Blade files contribute no values.
        val bladeFile = psiFile as? BladeFileImpl ?: return

        // Only directives of these types are visited. Any other directive is never reported.
        val interestingTypes = setOf(
            BladeTokenTypes.EXTENDS_DIRECTIVE,
            BladeTokenTypes.INCLUDE_DIRECTIVE,
            BladeTokenTypes.INCLUDE_IF_DIRECTIVE,
            BladeTokenTypes.INCLUDE_FIRST_DIRECTIVE,
            BladeTokenTypes.EXTENDS_FIRST_DIRECTIVE,
            BladeTokenTypes.COMPONENT_DIRECTIVE,
            BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE,
            BladeTokenTypes.EACH_DIRECTIVE,
            BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE,
            BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE,
            BladeTokenTypes.CUSTOM_DIRECTIVE,
        )

        val visitor = BladeDirectivesAllParametersVisitor(interestingTypes) { bladeDirective, parameters ->
            when (bladeDirective.directiveElementType) {
                // Every argument is reported, since any candidate may be rendered. For example,
                // @includeFirst('custom/admin', 'admin') yields custom.admin and admin.
                BladeTokenTypes.INCLUDE_FIRST_DIRECTIVE,
                BladeTokenTypes.EXTENDS_FIRST_DIRECTIVE,
                BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE -> {
                    // @includeFirst('custom.admin', 'admin')
                    parameters.forEach { process(it.replace('/', '.'), emptySet(), bladeDirective) }
                }

                // The first argument is the condition and the view is the second, so a call with
                // fewer than two arguments reports nothing.
                BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE,
                BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE -> {
                    // @includeWhen($boolean, 'include_views.example')
                    if (parameters.size >= 2) {
                        process(parameters[1].replace('/', '.'), emptySet(), bladeDirective)
                    }
                }

                // Custom directives other than @includeIsolated are visited but produce nothing.
                BladeTokenTypes.CUSTOM_DIRECTIVE -> {
                    if (bladeDirective.name == "@includeIsolated") {
                        // @includeIsolated('include_views.example', ['isolated' => $variable])
                        if (parameters.isNotEmpty()) {
                            process(parameters[0].replace('/', '.'), emptySet(), bladeDirective)
                        }
                    }
                }

                else -> {
                    // This branch covers extends, include, includeIf, component and each. The view
                    // is the first argument, so @include('partials/nav') yields partials.nav.
                    if (parameters.isNotEmpty()) {
                        process(parameters.first().replace('/', '.'), emptySet(), bladeDirective)
                    }
                }
            }

            true
        }

        // The walk starts from the file's children, so every visited directive is handled by the
        // callback above.
        bladeFile.acceptChildren(visitor)
    }

}
