/*
 * Builds virtual dispatch methods for each concrete class that uses a given trait or extends a
 * given class. process looks the target up in the PHP index and keeps only the dispatch methods
 * the target declares. It then builds one VirtualMethodWithParameters per method for each class
 * not in usedFqn. Each method takes the dispatch method's leading parameters, then the parameters
 * of the class's constructor (or whatever parametersMethodFetch returns), with "$this" types
 * replaced by the class name.
 */
package com.selvotec.plugin.helperCodeGeneration.dispatch

import com.intellij.openapi.project.Project
import com.intellij.util.containers.nullize
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.isNotStub
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.selvotec.plugin.helperCodeGeneration.methods.NamespacesMap
import com.selvotec.plugin.helperCodeGeneration.methods.virtual.VirtualMethodWithParameters

class DispatchTrait(private val classFqn: Fqn, private val methods: List<DispatchMethod>, private val parametersMethodFetch: (subClass: PhpClass) -> Method? = {it.constructor}) {
    fun process(
        project: Project,
        namespaces: NamespacesMap,
        usedFqn: Set<Fqn>
    ) {
        val phpIndex = PhpIndex.getInstance(project)
        val trait = phpIndex.getAnyByFQN(classFqn.value).firstOrNull() ?: return

        // When the target declares none of the dispatch methods, nullize turns the empty list into
        // null and nothing is generated.
        val filteredMethods = methods.filter { trait.findMethodByName(it.name) != null }.nullize() ?: return

        // For a trait, this collects classes using it directly or through nested traits, and
        // replaces abstract users by their subclasses. For a class, it collects its subclasses
        // plus the class itself.
        val subClasses = if (trait.isTrait) {
            buildList {
                phpIndex.processNestedTraitUsages(trait, null) { usedTrait ->
                    if (usedTrait.isNotStub) {
                        if (usedTrait.isAbstract) {
                            addAll(phpIndex.getAllSubPhpClasses(usedTrait.fqn))
                        } else {
                            add(usedTrait)
                        }
                    }

                    // Returning true keeps the traversal going.
                    true
                }
            }
        } else {
            phpIndex.getAllSubPhpClasses(classFqn) + trait
        }

        // Several PSI classes can share one FQN, so they are grouped and each FQN is handled once.
        // It uses the first variant whose parameters method has parameters.
        subClasses
            .filter { it.isRealAndNotStub() }
            .groupBy({ it.getFqnObject() }, {it})
            .forEach { (classFqn, variants) ->
                checkProcessCancelled()

                if (classFqn in usedFqn) return@forEach

                val (targetPhpClass, parameters) = variants
                    .mapNotNull { phpClass -> phpClass to (parametersMethodFetch(phpClass) ?: return@mapNotNull null) }
                    .firstOrNull { (_, constructor) ->  constructor.parameters.isNotEmpty() }
                    ?: return@forEach /* No variant has a parameters method with parameters */

                val thisType = namespaces.addClass(classFqn)
                filteredMethods.forEach { dispatchMethod ->
                    VirtualMethodWithParameters(
                        thisType,
                        dispatchMethod.name,
                        dispatchMethod.getReturnType(targetPhpClass),
                        true,
                        (dispatchMethod.firstParameters + parameters.parameters.map { MethodParameter.createFromPsiParameter(it) })
                            .map { it.changeThisType(classFqn) }
                    )
                }
            }
    }


    // Each "$this" entry becomes the given FQN, so [$this, int] for \A\B becomes [\A\B, int].
    private fun MethodParameter.changeThisType(this_: Fqn): MethodParameter {
        // Nothing to replace when no type is "$this"
        if (this.parameterTypes?.all { it != "\$this" } == true) return this
        val parameterTypes = this.parameterTypes?.map { if (it == "\$this") this_.value else it }
        return cloneWithParameterTypes(parameterTypes)
    }
}
