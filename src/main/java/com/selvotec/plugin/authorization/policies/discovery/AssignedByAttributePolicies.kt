/*
 * Links models to policies through the attribute index held in
 * CustomMethods.usePolicyAttributeCall. A model lookup resolves the model class in the PHP index,
 * asks the attribute index for its policy name, then reads that policy class's own public methods.
 * The reverse lookup from policy to model uses the same index.
 */
package com.selvotec.plugin.authorization.policies.discovery

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.authorization.policies.PoliciesProvider
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getOwnPublicMethods
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class AssignedByAttributePolicies(private val settings: LaravelIdeaSettings) : PoliciesProvider {
    private val byPolicyAttributesIndex = CustomMethods.usePolicyAttributeCall

    override val allModelFqn: Set<Fqn> get() {
        return byPolicyAttributesIndex.getAllModelsFqn(settings.project).toSet()
    }

    override val allMethods: Set<String> get() {
        // Collects the own public method names of every class indexed under each attributed policy
        // name; the set removes repeated names.
        return byPolicyAttributesIndex.getAllPolicies(settings.project).flatMap { settings.phpIndex.getClassesByFQN(it) }.flatMap { getPolicyMethods(it) }.toSet()
    }

    override fun getMethodsForModel(modelFqn: String): List<PolicyMethod>? {
        // Returns null when no model class is resolved for the name.
        val modelClass: PhpClass = settings.phpIndex.getClassByFQNFiltered(modelFqn) ?: return null

        val policyFqn = byPolicyAttributesIndex.getPolicyFqn(modelClass)
        if (policyFqn == null) {
            return null
        }

        // Every class indexed under the policy name adds its methods. The flag is true when a
        // method takes more than one parameter: update($user, $post) gives true, while
        // viewAny($user) gives false.
        return settings.phpIndex.getClassesByFQN(policyFqn).flatMap { phpClass ->
            phpClass.getOwnPublicMethods().map { method ->
                PolicyMethod(policyFqn, method.getName(), method.parameters.size > 1)
            }
        }
    }

    override fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn? {
        return byPolicyAttributesIndex.getPolicyFqn(phpClass)?.toFqn()
    }

    override fun getModelFqn(policyFqn: String): String? {
        return byPolicyAttributesIndex.getModelFqn(settings.project, policyFqn)?.value
    }

    private fun getPolicyMethods(phpClass: PhpClass): List<String> {
        return phpClass.getOwnPublicMethods().map { it.getName() }
    }
}
