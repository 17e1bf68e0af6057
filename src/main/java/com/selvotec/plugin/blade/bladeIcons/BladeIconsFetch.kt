/*
 * Lists Blade Icons sets as prefix/paths pairs, starting with the package's own configured set and
 * then the sets that service providers register through the icons Factory. Each service provider's
 * PSI is scanned once, and the resulting IconSet list is cached per provider along with the
 * elements and files it was read from. Inside callAfterResolving callbacks, `get` calls record the
 * latest config name. `add` calls produce a set either from an array literal or from a function
 * call that merges a config file's returned array with a literal. The caller's process callback
 * stops the whole enumeration by returning true.
 */
package com.selvotec.plugin.blade.bladeIcons

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class BladeIconsFetch(val settings: LaravelIdeaSettings, val packageSettings: BladeIconsPackage) {
    fun getAllIconSets(process: (prefix: String, paths: Collection<String>) -> Boolean) {
        // The package's own set is always reported first, and its callback result is ignored, so
        // it cannot stop enumeration; the defaults give ("icon-", {"resources/svg"}).
        process("${packageSettings.prefix}-", setOf(packageSettings.path))

        val phpIndex = PhpIndex.getInstance(settings.project)

        phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
            .forEach { provider ->
                val configSets = cache.getCachedValue(provider) {
                    val iconSets = arrayListOf<IconSet>()
                    // The provider is always a dependency, so editing it recomputes its sets;
                    // config files and string-value dependencies are added only for sets that are
                    // kept.
                    val dependencies = mutableSetOf<Any>(provider)

                    // Collects icon sets registered with Factory::add inside callAfterResolving(Factory, ...) callbacks
                    provider.accept(object : PsiRecursiveElementWalkingVisitor() {
                        // Recursion stops at every method reference; only the callback argument of
                        // a matching call is searched further, through collectElementsOfType
                        // below.
                        override fun visitElement(element: PsiElement) {
                            if (element !is MethodReference) {
                                super.visitElement(element)
                                return
                            }

                            if (element.name != "callAfterResolving") return
                            if (element.parameters.size < 2) return

                            val factoryFqn = element.parameters.firstOrNull()?.getStringValue()
                            // Only calls whose first argument resolves to a string ending in
                            // \Factory count as icon registrations.
                            if (factoryFqn == null || !factoryFqn.value.endsWith("\\Factory")) return

                            // This is shared across the callback's method references, so an `add`
                            // with a function-call argument uses the name from the most recent
                            // `get` collected before it; if no `get` was seen, it stays null.
                            var lastConfigName: StringValue? = null

                            val callback = element.parameters[1]

                            PsiTreeUtil.collectElementsOfType(callback, MethodReference::class.java)
                                .forEach { configCall ->
                                    val localDependencies = mutableSetOf<Any>()

                                    if (configCall.name == "get") {
                                        getConfigName(configCall)
                                            ?.apply {
                                                lastConfigName = this
                                                localDependencies.addAll(this.dependencies)
                                            }
                                    }

                                    if (configCall.name == "add" && configCall.parameters.size >= 2) {
                                        val configArray = configCall.parameters[1]

                                        // An array literal gives the set directly; a function call
                                        // needs a preceding config name, otherwise the `add` is
                                        // skipped.
                                        val set = when (configArray) {
                                            is ArrayCreationExpression -> getIconsSet(configArray, localDependencies)

                                            is FunctionReferenceImpl -> lastConfigName
                                                ?.let { configFqn ->
                                                    val configName = configFqn.value ?: return@let null
                                                    getArrayMergeParameters(configArray, configName, localDependencies)
                                                }

                                            else -> null
                                        } ?: return@forEach

                                        iconSets.add(set)
                                        dependencies.addAll(localDependencies)
                                        dependencies.addAll(factoryFqn.dependencies)
                                    }
                                }
                        }
                    })

                    CachedValueProvider.Result.create(iconSets, dependencies)
                }

                configSets
                    .forEach { registeredSet ->
                        val prefix = registeredSet.prefix ?: return@forEach

                        // Returning true ends the method, skipping any remaining sets and
                        // providers; sets without a prefix are never reported.
                        if (process("$prefix-", registeredSet.paths)) {
                            return
                        }
                    }
            }
    }

    /**
     * Returns null when there are no arguments; otherwise returns whatever the first argument's
     * string resolution gives.
     */
    fun getConfigName(methodReference: MethodReference): StringValue? {
        if (methodReference.parameters.isEmpty()) {
            return null
        }

        val parameter = methodReference.parameters[0]

        return parameter.getStringValue()
    }

    /**
     * Requires an array literal as the first argument, then merges the named config file's
     * returned array with that literal. Because merge keeps the receiver's prefix, a config prefix
     * "heroicon" wins over a literal prefix "x", and the paths are united. The config file becomes
     * a dependency of the cached result.
     */
    private fun getArrayMergeParameters(function: FunctionReferenceImpl, configName: String, dependencies: MutableSet<Any>): IconSet? {
        if (function.parameters.isEmpty()) {
            return null
        }

        val parameter = function.parameters[0]

        if (parameter !is ArrayCreationExpression) {
            return null
        }

        val configFile = getConfigFile(function, configName) ?: return null
        val configArrayExpression = configFile.getFirstReturningArrayExpression() ?: return null

        dependencies.add(configFile)
        return getIconsSet(configArrayExpression, dependencies).merge(getIconsSet(parameter, dependencies))
    }

    /**
     * Reads only entries with static string keys. "prefix" and "path" need static string values,
     * and a later "prefix" overwrites an earlier one. "paths" must be an array literal resolved
     * through getStringValues, which may add dependencies.
     */
    private fun getIconsSet(expression: ArrayCreationExpression, dependencies: MutableSet<Any>): IconSet {
        var prefix: String? = null
        val paths = mutableSetOf<String>()

        expression.hashElements.forEach {
            when (it.key.getStaticStringValue()) {
                "prefix" -> prefix = it.value.getStaticStringValue()
                "path" -> it.value.getStaticStringValue()?.also { v -> paths.add(v) }
                "paths" -> (it.value as? ArrayCreationExpression)
                    ?.also { v -> paths.addAll(v.getStringValues(dependencies).map { it.value }) }
            }
        }

        return IconSet(prefix, paths)
    }

    /**
     * The configured config directory is tried first; the path relative to the calling file is
     * used only when that yields no PHP file.
     */
    private fun getConfigFile(function: FunctionReferenceImpl, configName: String): PhpFile? {
        // search config file
        return settings.getProjectPsiFile("${settings.state.configDirectory}/$configName.php") as? PhpFile

            // app/Providers/../../config
            ?: settings.getInProjectPath(function.containingFile)
                ?.let { settings.getProjectPsiFile((it + "/../../config/$configName.php").getParsedFilePath()) } as? PhpFile
    }

    companion object {
        /**
         * The cache is keyed by provider element and held in the companion, so it is shared by
         * every BladeIconsFetch instance.
         */
        private val cache = PsiElementCache<List<IconSet>>("selvotec.cached.provider_blade_icons")
    }

    /**
     * The prefix is null when the array has no static "prefix" entry; merge keeps this set's
     * prefix if present and unites the paths.
     */
    private class IconSet(val prefix: String?, val paths: Set<String>) {
        fun merge(set: IconSet): IconSet {
            val prefix = prefix ?: set.prefix
            val paths = paths + set.paths
            return IconSet(prefix, paths)
        }
    }
}
