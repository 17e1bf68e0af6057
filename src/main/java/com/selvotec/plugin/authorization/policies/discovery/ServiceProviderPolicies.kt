/*
 * Finds which policy class belongs to each model, in two ways. The first reads the `$policies`
 * field default of AuthServiceProvider subclasses. The second reads `policy` calls made through
 * the Gate facade inside each service provider's own `boot` method. Each per-class scan is stored
 * in a PsiElementCache with that class as the result's dependency, and the pairs from every
 * provider are merged into one map. That map backs a PoliciesProvider that resolves model and
 * policy names in both directions and lists policy methods through the PHP index.
 */
package com.selvotec.plugin.authorization.policies.discovery

import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.authorization.policies.PoliciesProvider
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getOwnPublicMethods
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Keys are normalized model FQN strings and values are normalized policy FQN strings, as produced
 * by the discovery functions below.
 */
class ServiceProviderPolicies(
    private val modelPolicies: Map<String, String>,
    private val phpIndex: PhpIndex,
) : PoliciesProvider {
    /**
     * A new set is built from the map keys on every read.
     */
    override val allModelFqn: Set<Fqn> get() {
        return modelPolicies.keys.map(::Fqn).toSet()
    }

    /**
     * Methods come from every policy class the index resolves, so a name such as `update` that
     * several policies define appears once.
     */
    override val allMethods: Set<String> get() {
        val policyClassNames = modelPolicies.values.toList()
        return getPolicyMethodsFromClassNames(policyClassNames)
            .map { it.name }
            .toSet()
    }

    /**
     * Only the model FQN string is used for the lookup, and the `phpClass` argument is ignored.
     */
    override fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn? {
        return modelPolicies[modelFqn.value]?.toFqn()
    }

    /**
     * This reverse lookup scans in the map's insertion order, so if two models share one policy,
     * the model registered first is returned.
     */
    override fun getModelFqn(policyFqn: String): String? {
        for ((modelFqn, storedPolicyFqn) in modelPolicies) {
            if (policyFqn == storedPolicyFqn) return modelFqn
        }
        return null
    }

    /**
     * The result is null only when the model has no registered policy. It is an empty list when
     * the policy FQN matches no indexed class.
     */
    override fun getMethodsForModel(modelFqn: String): List<PolicyMethod>? {
        val policyFqn = modelPolicies[modelFqn] ?: return null

        // The boolean is true when a method takes more than one parameter. For example,
        // `update(User $user, Post $post)` gives true, while `viewAny(User $user)` gives false.
        return phpIndex.getClassesByFQN(policyFqn)
            .asSequence()
            .flatMap { it.getOwnPublicMethods().asSequence() }
            .map { PolicyMethod(policyFqn, it.name, it.parameters.size > 1) }
            .distinct()
            .toList()
    }

    /**
     * Duplicates are kept here, because allMethods removes them by collecting names into a set.
     */
    private fun getPolicyMethodsFromClassNames(classNames: List<String>): List<Method> {
        return classNames.flatMap { className ->
            phpIndex.getClassesByFQN(className)
                .flatMap { phpClass -> phpClass.getOwnPublicMethods() }
        }
    }

    companion object {
        private val beforeL11ProvidersPoliciesCache = PsiElementCache<List<Pair<String, String>>>(
            "selvotec.cached.before_l11_providers_policies"
        )
        private val providersPoliciesCache = PsiElementCache<List<Pair<String, String>>>(
            "selvotec.cached.providers_policies"
        )

        fun discoverAuthProvider(settings: LaravelIdeaSettings): ServiceProviderPolicies? {
            val modelPolicies = getRegisteredModelsAndPoliciesFromAuthServiceProvider(settings)

            // An empty scan yields null rather than a provider with no mappings.
            if (modelPolicies.isEmpty()) return null

            // When two providers register the same model, toMap keeps the later pair.
            return ServiceProviderPolicies(modelPolicies.toMap(), settings.phpIndex)
        }

        // Reads the model => policy pairs from the `$policies` array of AuthServiceProvider subclasses
        private fun getRegisteredModelsAndPoliciesFromAuthServiceProvider(settings: LaravelIdeaSettings): List<Pair<String, String>> {
            return settings.phpIndex.getAllSubPhpClasses("\\Illuminate\\Foundation\\Support\\Providers\\AuthServiceProvider")
                .flatMap { phpClass ->
                    beforeL11ProvidersPoliciesCache.getCachedValue(phpClass) {
                        // Only a field declared on this class is read, so a `$policies` array
                        // inherited from a parent provider contributes nothing here.
                        val field = phpClass.findOwnFieldByName("policies", false)
                        val policiesArray = field?.defaultValue as? ArrayCreationExpression
                        // An entry whose key or value is not a static string is dropped, while the
                        // other entries in the same array are kept.
                        val list = policiesArray?.hashElements?.mapNotNull { hashElement ->
                            val key = hashElement.key.getStaticStringValue()?.getNormalizedNamespace() ?: return@mapNotNull null
                            val value = hashElement.value.getStaticStringValue()?.getNormalizedNamespace() ?: return@mapNotNull null
                            key to value
                        }.orEmpty()

                        // The list is cached with the provider class as its dependency.
                        CachedValueProvider.Result.create(list, phpClass)
                    }
                }
        }

        fun discoverInServiceProviders(settings: LaravelIdeaSettings): PoliciesProvider? {
            val modelsToPolicies = discoverModelsAndPoliciesInServiceProvider(settings)

            if (modelsToPolicies.isEmpty()) return null

            return ServiceProviderPolicies(modelsToPolicies.toMap(), settings.phpIndex)
        }

        // Collects `Gate::policy(Model, Policy)` registrations from the `boot` method of service providers
        private fun discoverModelsAndPoliciesInServiceProvider(settings: LaravelIdeaSettings): List<Pair<String, String>> {
            return settings.phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
                .flatMap { phpProviderClass ->
                    checkProcessCancelled()
                    // The scan checks for cancellation before each provider class, so a long scan
                    // over many providers can be aborted between classes.
                    providersPoliciesCache.getCachedValue(phpProviderClass, object : CachedValueProvider<List<Pair<String, String>>> {
                        override fun compute(): CachedValueProvider.Result<List<Pair<String, String>>> {
                            val policiesList = ArrayList<Pair<String, String>>()
                            // Only `boot` declared on this class is searched, so a provider
                            // without its own `boot` yields an empty list.
                            phpProviderClass.findOwnMethodByName("boot")?.let {
                                // Every method reference anywhere inside `boot` is collected,
                                // including calls nested in closures or conditionals.
                                val foundPolicyRegistration = PsiTreeUtil.collectElementsOfType(it, MethodReference::class.java)
                                    .filter { methodCall -> methodCall.name == "policy" && isGateFacade(methodCall) }
                                    .mapNotNull { gatePolicyRegistration ->
                                        val modelName = gatePolicyRegistration.getParameter(0)?.getStaticStringValue() ?: return@mapNotNull null
                                        // A registration is skipped unless both the model argument
                                        // and the policy argument resolve to static strings.
                                        val policyClassName = gatePolicyRegistration.getParameter(1)?.getStaticStringValue() ?: return@mapNotNull null

                                        modelName.getNormalizedNamespace() to policyClassName.getNormalizedNamespace()
                                    }

                                policiesList.addAll(foundPolicyRegistration)
                            }

                            return CachedValueProvider.Result.create(policiesList, phpProviderClass)
                        }
                    })
                }
        }

        private fun isGateFacade(ref: MethodReference): Boolean {
            // The call must go through a class reference spelled as one of these two FQNs. A call
            // made on a variable or an expression is not a ClassReference, so it returns false.
            return listOf("\\Gate", "\\Illuminate\\Support\\Facades\\Gate").contains((ref.classReference as? ClassReference)?.fqn ?: return false)
        }
    }
}
