/*
 * Resolves one completion name to a single named method on a class found by fully qualified name
 * in the PHP index. Go-to and lookup hints both use getMethodsList, so each matching class
 * contributes its method and classes lacking it are skipped.
 */
package com.selvotec.plugin.twig.completions.references

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.twig.helpers.LookupHint

class ClassMethodReference(
 private val completionName: String,
 private val classname: String,
 private val method: String
) : CompletionReference
{
    private fun getMethodsList( phpIndex: PhpIndex) : Array<Method>
    {
        return phpIndex.getAnyByFQN(classname)
         .mapNotNull { it.findMethodByName(method) }
         .toTypedArray()
    }


    override fun getGoToTarget(search: String, phpIndex : PhpIndex): List<PsiElement>?
    {
        // A different name gives null, while a matching name whose method is not found gives an
        // empty list.
        if ( completionName != search ) return null
        return getMethodsList(phpIndex).map { it.navigationElement }
    }


    override fun getLookupHints(project: Project, isFilter: Boolean): List<LookupHint>
    {
        val phpIndex = PhpIndex.getInstance(project)

        return getMethodsList(phpIndex).map { getLookupHintFromDefinition(completionName, it, isFilter) }
    }
}
