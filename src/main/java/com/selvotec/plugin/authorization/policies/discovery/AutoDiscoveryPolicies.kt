/*
 * Finds policy classes for Eloquent models by naming convention and reads their methods from a
 * string index keyed by policy FQN. For each model it builds candidate FQNs ending in
 * "<ClassName>Policy" under the model's namespace, the app namespace, app Models and every module
 * namespace, and checks them against the index keys. Index values are sets of "method|param"
 * strings, so lookups flatten the sets and then split them. Module namespaces are computed once
 * per instance and reused by every lookup.
 */
package com.selvotec.plugin.authorization.policies.discovery

import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.authorization.policies.PoliciesProvider
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getAllStringIndexValues
import com.selvotec.plugin.common.helpers.getStringIndexKeyFiles
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBefore

class AutoDiscoveryPolicies(private val settings: LaravelIdeaSettings): PoliciesProvider {
    override val allModelFqn: Set<Fqn> get() {
        // Keys are gathered into a set first, so testing each candidate for each model is a hash
        // lookup.
        val keys = settings.project.getAllStringIndexKeys(INDEX_KEY).toSet()
        return settings.phpIndex.getAllEloquentModelFqn()
            .filter { modelPossiblePolicies(it).any { policyFqn -> policyFqn in keys } }
            .toSet()
    }

    /**
     * Candidates are tried in order, so a policy beside the model wins over app or module ones;
     * phpClass is not used.
     */
    override fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn? = modelPossiblePolicies(modelFqn)
        .firstOrNull { settings.project.getStringIndexKeyFiles(INDEX_KEY, it).isNotEmpty() }
        ?.toFqn()

    override fun getModelFqn(policyFqn: String): String? {
        val className = policyFqn.getClassNameFromFqn()
        // Example: "App\Policies\PostPolicy" gives model class "Post", which matches only a model
        // whose own candidate list contains this exact FQN.
        if (!className.endsWith("Policy")) {
            return null
        }

        val modelClassName = className.removeSuffix("Policy")
        return settings.phpIndex.getAllEloquentModelFqn()
            .firstOrNull {
                it.className == modelClassName &&
                        modelPossiblePolicies(it).any { possiblePolicyFqn -> possiblePolicyFqn == policyFqn }
            }?.value
    }

    override val allMethods: Set<String> get() {
        return settings.project.getAllStringIndexKeys(INDEX_KEY)
            .flatMap { settings.project.getAllStringIndexValues(INDEX_KEY, it).flatten() }
            .map { v -> v.getAllBefore('|') }
            .toSet()
    }

    override fun getMethodsForModel(modelFqn: String): List<PolicyMethod>? {
        return getPolicyMethods(modelFqn)?.let { mv ->
            val (policyFqn, methods) = mv
            methods
                .map { it.split('|') }
                .filter { it.size == 2 }
                .map { (method, param) -> PolicyMethod(policyFqn, method, param != "1") }
                .distinct()
        }
    }

    private fun getPolicyMethods(modelFqn: String): Pair<String, List<String>>? {
        for (policyFqn in modelPossiblePolicies(modelFqn.toFqn())) {
            // An empty result means nothing is indexed under that FQN, so the next candidate is
            // tried.
            val methods = settings.project.getAllStringIndexValues(INDEX_KEY, policyFqn).takeIf { it.isNotEmpty() }
                ?: continue
            return policyFqn to methods.flatten()
        }

        return null
    }

    private fun modelPossiblePolicies(modelFqn: Fqn): Sequence<String> {
        val className = modelFqn.className

        // Module candidates come last, so first-match callers prefer model and app locations.
        return sequenceOf(
            modelFqn.namespace + "\\Policies\\${className}Policy",
            "${settings.appNamespaceFqn}\\Policies\\${className}Policy",
            "${settings.appNamespaceFqn}\\Models\\Policies\\${className}Policy"
        ) + moduleNamespaces.flatMap { moduleNamespace ->
            listOf("${moduleNamespace}\\Policies\\${className}Policy", "${moduleNamespace}\\Models\\Policies\\${className}Policy")
        }
    }

    /**
     * Filled on first use and not rebuilt if the module list changes afterwards.
     */
    private val moduleNamespaces by lazy {
        settings.moduleSystem.modules.flatMap { module ->
            settings.moduleSystem.getModuleNamespaces(module).map { it.getNormalizedNamespace() }
        }
    }

    companion object {
        val INDEX_KEY: ID<String, Set<String>> = ID.create("selvotec.policies")
    }
}
