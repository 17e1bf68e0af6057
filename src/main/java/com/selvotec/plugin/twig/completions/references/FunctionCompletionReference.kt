/*
 * Binds one completion name to a PHP function found by fully qualified name. Go-to answers only
 * for that exact name and returns null otherwise, while lookup hints are built for each function
 * the index returns.
 */
package com.selvotec.plugin.twig.completions.references

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.twig.helpers.LookupHint

class FunctionCompletionReference(private val completionName: String, private val functionFqn: String) : CompletionReference {

    override fun getGoToTarget(search: String, phpIndex: PhpIndex): List<PsiElement>? {
        if ( completionName != search ) return null

        return phpIndex.getFunctionsByFQN(functionFqn).map { it.navigationElement }
    }


    override fun getLookupHints(project: Project, isFilter: Boolean): List<LookupHint>
    {
        return PhpIndex.getInstance(project).getFunctionsByFQN(functionFqn).map { getLookupHintFromDefinition(completionName, it, isFilter) }
    }
}
