/*
 * Adds method completions for static references to a facade or its alias. It resolves the
 * reference's class FQN to the classes behind the facade. It then offers their public dynamic
 * methods, except names the facade class already declares as PhpDoc methods. If the reference has
 * no class reference or the FQN is not known, nothing is added.
 */
package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getPublicDynamicMethods
import com.selvotec.plugin.common.lookups.PhpMethodLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.facades.LaravelFacades

object FacadesCompletion {
    fun addMethodCompletions(methodReference: MemberReference, set: CompletionResultSet) {
        (methodReference.classReference as? ClassReference)?.fqn?.let { classFqn ->
            (LaravelIdeaSettings.getInstance(methodReference.project).facades.getUnderFacadeClasses(classFqn))?.let {
                val phpIndex = PhpIndex.getInstance(methodReference.project)
                // True when the reference is not already a method call, such as a bare static
                // member. Passed on to PhpMethodLookup.create as addBrackets.
                val addBrackets = methodReference !is MethodReference
                // These are names of @method-style PhpDoc methods declared on the facade class
                // itself. They are filtered out below so the underlying methods do not list them a
                // second time.
                val existingPhpDocMethods =
                    PhpIndex.getInstance(methodReference.project)
                        .getAnyByFQN(classFqn)
                        .flatMap { phpClass ->
                            phpClass.ownMethods.filterIsInstance<PhpDocMethod>()
                        }
                        .map { it.name }
                        .toSet()

                val lookups = it
                    .flatMap(phpIndex::getAnyByFQN)
                    .flatMap { phpClass -> phpClass.getPublicDynamicMethods() }
                    .map { method -> PhpMethodLookup.create(method, addBrackets) }
                    .filterNot { lookup -> lookup.methodName in existingPhpDocMethods }
                    .distinctBy { lookup -> lookup.methodName }

                set.addAllElements(lookups)
            }
        }
    }

    /**
     * An alias key maps to a class, and that class's facade entry is returned, or the class itself
     * if it has no entry. A key that is not an alias is looked up in facades directly. An unknown
     * key returns null, so nothing is offered.
     */
    private fun LaravelFacades.getUnderFacadeClasses(
        fqn: String,
    ): Collection<String>? {
        val classFqn = aliases[fqn] ?: return facades[fqn]

        return facades[classFqn] ?: listOf(classFqn)
    }
}
