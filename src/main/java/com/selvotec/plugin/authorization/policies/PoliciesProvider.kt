/*
 * Defines lookups between policies and models: the known model FQNs, method names, per-model
 * PolicyMethod lists, and policy-to-model FQN mapping.
 */
package com.selvotec.plugin.authorization.policies

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn

interface PoliciesProvider {
    val allModelFqn: Set<Fqn>
    val allMethods: Set<String>
    fun getMethodsForModel(modelFqn: String): List<PolicyMethod>?
    fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn?
    fun getModelFqn(policyFqn: String): String?
}
