/*
 * Text field completion that scans every key of the PHP class FQN index in project scope and
 * offers each class name containing the filter.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.search.ProjectScope
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassFqnIndex

// Completes the project's classes whose FQN contains the filter, e.g. "\Events\"
class FilteringCompletionProvider(private val project: Project, private val filter: String) : TextFieldCompletionProvider() {
    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        val fileBasedIndex = FileBasedIndex.getInstance()
        val scope = ProjectScope.getProjectScope(project)

        fileBasedIndex.processAllKeys(
            PhpClassFqnIndex.KEY,
            { fqn ->
                if (fqn.contains(filter) && fileBasedIndex.getContainingFiles(PhpClassFqnIndex.KEY, fqn, scope).isNotEmpty())
                    // substring(1) drops the leading character of the index key, turning
                    // "\App\Events\Foo" into "App\Events\Foo".
                    result.addElement(LookupElementBuilder.create(fqn.substring(1)))
                // Returning true keeps the scan going over all keys.
                true
            },
            scope,
            null
        )
    }
}
