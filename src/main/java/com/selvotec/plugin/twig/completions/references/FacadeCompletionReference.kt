/*
 * Offers every method of the classes found for a facade FQN as a completion named by the prefix
 * plus the snake-cased method name. Go-to compares the searched text with that converted name, and
 * lookup hints use the same names but leave out magic methods.
 */
package com.selvotec.plugin.twig.completions.references

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.twig.helpers.LookupHint
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

class FacadeCompletionReference(
    private val prefix: String,
    private val facadeFqn: String
) : CompletionReference
{
    // Converted names ending with these are left out of the lookup hints
    private val magicMethods = listOf(
        "__call",
        "__call_static",
        "__construct",
        "__get",
        "__set"
    )

    private fun getClassMethods(phpIndex: PhpIndex): List<Method> = phpIndex.getAnyByFQN(facadeFqn).flatMap { it.methods }

    private fun convertedMethodName(method: Method): String = prefix + fromCamelToSnakeCase(method.name)

    private fun String.doesntEndWith(string: String): kotlin.Boolean = !endsWith(string)

    // True only when the string ends with none of the given suffixes, so an empty list yields
    // true.
    private fun String.doesntEndWith(strings: List<String>): kotlin.Boolean = strings.all { doesntEndWith(it) }


    // This never returns null: a name matching no method gives an empty list, and magic methods
    // are not filtered out here.
    override fun getGoToTarget(search: String, phpIndex: PhpIndex): List<PsiElement>
    {
        return getClassMethods(phpIndex)
            .filter {
                search == convertedMethodName(it)
            }
            .map { it.navigationElement }
    }


    override fun getLookupHints(project: Project, isFilter: Boolean): List<LookupHint> {
        val phpIndex = PhpIndex.getInstance(project)

        return getClassMethods(phpIndex)
            .map { convertedMethodName(it) to it }
            .filter { it.first.doesntEndWith(magicMethods) }
            .map { getLookupHintFromDefinition(it.first, it.second, isFilter) }
    }
}
