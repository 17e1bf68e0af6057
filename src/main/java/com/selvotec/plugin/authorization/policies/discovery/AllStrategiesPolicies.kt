/*
 * Merges a list of PoliciesProvider strategies into one provider. The set properties union the
 * results of every strategy and drop duplicates. Each lookup asks the strategies in list order and
 * returns the first non-null answer, so earlier strategies take precedence.
 */
package com.selvotec.plugin.authorization.policies.discovery

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.authorization.policies.PoliciesProvider
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.common.classNames.Fqn

class AllStrategiesPolicies(private val strategies: List<PoliciesProvider>) : PoliciesProvider {
    override val allModelFqn: Set<Fqn> get() {
        return strategies.flatMap { it.allModelFqn }.toSet()
    }

    override val allMethods: Set<String> get() {
        return strategies.flatMap { it.allMethods }.toSet()
    }

    override fun getMethodsForModel(modelFqn: String): List<PolicyMethod>? {
        for (strategy in strategies) {
            // A null answer moves on to the next strategy; a non-null one, even an empty list,
            // ends the search.
            return strategy.getMethodsForModel(modelFqn) ?: continue
        }
        return null
    }

    override fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn? {
        for (strategy in strategies) {
            return strategy.getPolicyFqn(modelFqn, phpClass) ?: continue
        }
        return null
    }

    override fun getModelFqn(policyFqn: String): String? {
        for (strategy in strategies) {
            return strategy.getModelFqn(policyFqn) ?: continue
        }
        return null
    }
}
