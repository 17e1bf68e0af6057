/*
 * Narrows a collection of PSI reference targets to a preferred one, returning the input unchanged
 * when no rule isolates a single element. filterCandidates first applies method rules keyed on
 * helper file names (dispatches, macro, model) plus a facade check. Then both it and filterObjects
 * run the same four-step cascade of file-name and path filters. Each step is accepted only when
 * exactly one candidate survives, which is the test oneOrNull performs.
 */
package com.selvotec.plugin.extension.referenceResolvers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.facades.FacadeProtectedMethods

object HelperCodeReferenceResolver {
    /**
     * Returns early for zero or one candidate. The file-name rules below run only when at least
     * one candidate is a Method, and firstMethod is the first such candidate.
     */
    fun <T : PsiElement> filterCandidates(candidates: Collection<T>): Collection<T> {
        if (candidates.size <= 1) {
            return candidates
        }

        val fileNames = candidates.mapNotNull { it.containingFile?.name }
        val firstMethod = candidates.firstOrNull { it is Method }

        if (firstMethod is Method) {
            if (fileNames.contains("_ide_helper_dispatches.php")) {
                // A constructor is returned as itself rather than as its helper-file copy.
                // Otherwise the first candidate from the dispatches file is returned.
                if (firstMethod.name == "__construct") {
                    return listOf(firstMethod)
                }
                return candidates.filter { it.containingFile?.name == "_ide_helper_dispatches.php" }.take(1)
            }

            if (fileNames.any { it.startsWith("_ide_helper_macro") }) {
                if (firstMethod.name == "__construct") {
                    return listOf(firstMethod)
                }
                return candidates.filter { it.containingFile?.name?.startsWith("_ide_helper_macro") == true }.take(1)
            }

            if (fileNames.any { it.startsWith("_ide_helper_model") }) {
                val settings = LaravelIdeaSettings.getInstance(firstMethod.project)

                // Prefers the first candidate outside vendor. A Method carrying the Eloquent scope
                // attribute is skipped here and falls through to the first "_ide_helper_model"
                // candidate.
                candidates.firstOrNull { it.isNotInVendor(settings) }?.let { candidate ->
                    if (candidate is Method && candidate.attributes.none {
                            it.fqn == EloquentSpecificClasses.eloquentScopeAttributeFqn.value
                        }) {
                        return listOf(candidate)
                    }

                    if (candidate !is Method) {
                        return listOf(candidate)
                    }
                }

                candidates.firstOrNull { it.containingFile?.name?.startsWith("_ide_helper_model") == true }?.let { candidate ->
                    return listOf(candidate)
                }
            }

            // Applies when exactly one candidate is not a PhpDocMethod. All candidates are kept if
            // the facade class mapped from the method name declares one of the PhpDocMethod
            // candidates.
            candidates.filterNot { it is PhpDocMethod }.oneOrNull()?.let { result ->
                // facade methods
                val facadeClass = FacadeProtectedMethods.getFacadeClass(firstMethod.name)
                if (facadeClass != null && candidates.any { it is PhpDocMethod && it.containingClass?.fqn == facadeClass }) {
                    return candidates
                }

                return result
            }
        }

        // Example: candidates in "_ide_helper.php" and "User.php" outside any stubs path. The
        // first filter keeps only "User.php", so that one is returned.
        candidates.filter { fileDoesntContainsUnderscore(it) && fileDoesntContainsStubs(it) }.oneOrNull()?.let {
            return it
        }

        candidates.filter { fileDoesntContainsUnderscore(it) }.oneOrNull()?.let {
            return it
        }

        candidates.filter { fileDoesntContainsStubs(it) }.oneOrNull()?.let {
            return it
        }

        candidates.filter { it.containingFile?.name?.startsWith("_ide_helper_macro") != true }.oneOrNull()?.let {
            return it
        }

        return candidates
    }

    /**
     * Same cascade as the end of filterCandidates, for values that wrap a PSI element.
     */
    inline fun <T> filterObjects(candidates: Collection<T>, getPsiElement: (T) -> PsiElement): Collection<T> {
        candidates.filter { fileDoesntContainsUnderscore(getPsiElement(it)) && fileDoesntContainsStubs(getPsiElement(it)) }
            .oneOrNull()?.let {
                return it
            }

        candidates.filter { fileDoesntContainsUnderscore(getPsiElement(it)) }.oneOrNull()?.let {
            return it
        }

        candidates.filter { fileDoesntContainsStubs(getPsiElement(it)) }.oneOrNull()?.let {
            return it
        }

        candidates.filter { getPsiElement(it).containingFile?.name?.startsWith("_ide_helper_macro") != true }.oneOrNull()
            ?.let {
                return it
            }

        return candidates
    }

    /**
     * Returns the list only when its size is exactly 1. Zero or several elements give null, so the
     * caller moves on to the next filter.
     */
    inline fun <T> List<T>.oneOrNull(): List<T>? {
        if (this.size == 1) {
            return this
        }

        return null
    }

    fun fileDoesntContainsUnderscore(it: PsiElement): Boolean {
        // An element without a containing file counts as failing this filter.
        val fileName = it.containingFile?.name ?: return false

        return !fileName.startsWith("_")
    }

    fun fileDoesntContainsStubs(it: PsiElement): Boolean {
        val filePath = it.containingFile?.virtualFile?.path ?: return false

        // A path containing ".jar!/stubs/" still passes despite also matching "/stubs/". A missing
        // virtual file fails the filter.
        return (
            !filePath.contains("/stubs/") &&
                !filePath.contains("/stubs-") &&
                !filePath.contains(".stub.") &&
                !filePath.contains(".stubs.")
            ) || filePath.contains(".jar!/stubs/")
    }
}
