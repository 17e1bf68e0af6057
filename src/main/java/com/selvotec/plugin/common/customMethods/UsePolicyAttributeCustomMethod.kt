/*
 * Indexes use-policy attributes by their first argument, the policy name, each paired with the
 * attribute element, and resolves policies back to the model classes that carry those attributes.
 * `getModelFqn` goes from the indexed element to its owning `PhpClass`. `getPolicyFqn` reads the
 * same argument directly from a class.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

class UsePolicyAttributeCustomMethod: CustomMethod("usePolicyAttribute|") {
    fun process(phpAttribute: PhpAttribute, calls: MutableList<Pair<String, PsiElement>>) {
        // Only the first positional argument is read. If it is missing or not a static string,
        // nothing is recorded.
        val policyName = phpAttribute.parameters.getOrNull(0)?.getStaticStringValue() ?: return
        calls.add(prefix + policyName to phpAttribute)
    }

    fun getAllModelsFqn(project: Project): List<Fqn> {
        val policies = getAllValues(project)
        // Policies whose element does not lead to a class are dropped.
        return policies.mapNotNull { getModelFqn(project, it) }
    }

    fun getPolicyFqn(phpClass: PhpClass): String? {
        // Only the first matching attribute on the class is considered.
        return phpClass.attributes.firstOrNull{
            it.fqn == EloquentSpecificClasses.usePolicyByAttributeFqn.value
        }?.parameters?.getOrNull(0)?.getStaticStringValue()
    }

    fun getModelFqn(project: Project, policyFqn: String): Fqn? {
        // The result is null unless the indexed element is a `PhpAttribute` whose owner is a
        // `PhpClass`.
        return getElement(project, policyFqn)?.let {
            it as? PhpAttribute
        }?.owner?.let {
            it as? PhpClass
        }?.getFqnObject()
    }

    fun getAllPolicies(project: Project): List<String> {
        return getAllValues(project)
    }
}
