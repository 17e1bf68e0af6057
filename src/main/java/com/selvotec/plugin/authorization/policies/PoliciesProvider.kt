package com.selvotec.plugin.authorization.policies

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn

interface PoliciesProvider {
    fun getAllModelFqn(): Set<Fqn>
    fun getAllMethods(): Set<String>
    fun getMethodsForModel(modelFqn: String): List<PolicyMethod>?
    fun getPolicyFqn(modelFqn: String, phpClass: PhpClass): Fqn?
    fun getModelFqn(policyFqn: String): String?
}
