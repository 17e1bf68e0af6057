package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.cache.PsiElementCache

/**
 * Common logic for PHP view usages.
 */
object PhpViewUsages {
    /**
     * Views usages index key.
     */
    val INDEX_KEY: ID<String, Set<String>> = ID.create("selvotec.php_view_usages")

    /**
     * Cache for view variable types.
     */
    private val viewParametersTypesCache = PsiElementCache<Map<String, PhpType>>(
        "selvotec.view_parameter_types"
    )

    /**
     * Process elements that can declare views usage in PSI file. Collects all view usages details and passes them to
     * specified processor.
     */
    fun processValues(psiFile: PsiFile, process: (String, Set<String>, PsiElement) -> Unit) {
        if (psiFile !is PhpFile) {
            return
        }

        // Only variable names go to the index; the value elements are dropped.
        val visitor = PhpViewCallsVisitor { name, variables, element ->
            process(name, variables.keys, element)
        }

        psiFile.acceptChildren(visitor)
    }

    /**
     * Get all PHP files that use specified view.
     */
    fun getUsagePhpFiles(viewName: String, project: Project): List<PhpFile> {
        // The scope holds only PHP file types, but the PSI cast below can still fail, and those
        // files are dropped.
        val files = FileBasedIndex.getInstance()
            .getContainingFiles(
                INDEX_KEY,
                viewName,
                GlobalSearchScope.getScopeRestrictedByFileTypes(GlobalSearchScope.allScope(project), PhpFileType.INSTANCE)
            )

        return files.mapNotNull {
            PsiManager.getInstance(project).findFile(it) as? PhpFile
        }
    }

    /**
     * Get map of view variable types for a PHP file.
     */
    fun getFileVariableTypes(phpFile: PhpFile): Map<String, PhpType> = viewParametersTypesCache.getCachedValue(phpFile) {
        val result = mutableMapOf<String, PhpType>()

        val visitor = PhpViewCallsVisitor { name, variables, _ ->
            variables.forEach {
                val valueElement: PhpTypedElement? = it.value()
                // The key joins view and variable name with "|", e.g. "home|user". Types from
                // several calls to the same view are merged, and a variable with no value element
                // adds PhpType.EMPTY.
                result.getOrPut("$name|${it.key}") { PhpType() }.add(valueElement?.type ?: PhpType.EMPTY)
            }
        }

        phpFile.acceptChildren(visitor)

        // The cache entry depends on this file only, so it is rebuilt when the file changes; a
        // read-only copy is stored rather than the map being filled.
        CachedValueProvider.Result.create(result.toMap(), phpFile)
    }
}
