/*
 * Builds the facade, alias and container-string metadata for a Laravel project and keeps it in
 * three fields that the public lookups read. updateMetadata recomputes all three under a lock on
 * this instance. Facade targets come from the facade's @see classes or from the string returned by
 * getFacadeAccessor; that string is resolved as a class name or through the container-string
 * index. Container strings that are not in the index fall back to the map parsed from the
 * framework's Application.php. Aliases merge the app config aliases, or a hardcoded framework
 * list, with bootstrap/cache/packages.php, and a shared cache holds the results per PSI file.
 */
package com.selvotec.plugin.facades

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendantsOfType
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.decodePhpTypeFromBase64
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getAllStringIndexValues
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getFirstValue
import com.selvotec.plugin.common.helpers.getImplementedInterfacesDeep
import com.selvotec.plugin.common.helpers.phpDocSeeClasses
import com.selvotec.plugin.common.helpers.getPossibleClassFqnListWithDeepTypeFetch
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringIndexKeyFiles
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.selvotec.plugin.facades.aliases.FacadeAliasesAppConfigCacheProvider
import com.selvotec.plugin.facades.aliases.FacadeAliasesBootstrapPackagesCacheProvider
import com.selvotec.plugin.facades.aliases.FacadeAliasesMap
import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

class LaravelFacades(private val settings: LaravelIdeaSettings) : MetadataUpdater<Unit>(settings)
{
    //NOTE: facade class -> accessors list
    var facades : Map<String, List<String>> = emptyMap()
    /**
     * Only ever replaced as a whole by updateMetadata, which assigns a freshly built
     * FacadeAliasesMap.
     */
    var aliases: Map<String, String> = emptyMap()
    //NOTE: string -> class
    private var frameworkContainerStrings: Map<String, String> = emptyMap()

    override val processName: String get() = "Updating Laravel facades"

    override fun updateMetadata() {
        synchronized(this) {
            // Runs first because calculateFacades resolves accessor strings through
            // findTypeForContainerString, which falls back to frameworkContainerStrings.
            // calculateFacades also still reads the previous facades map here, so it can reuse the
            // entries for core facades.
            updateFrameworkContainerStrings()
            facades = calculateFacades()
            aliases = calculateAliases()
        }
    }

    /**
     * Looks up every indexed class for each accessor FQN of the facade and collects their deep
     * interfaces that pass the filter. Duplicates are removed per class only, so the same
     * interface can appear twice when two classes share it. An unknown facade yields an empty
     * list.
     */
    fun collectImplementedOrExtended(facade : String, filter: (PhpClass) -> Boolean) : LinkedList<Fqn> {
        val extensions: LinkedList<Fqn> = linkedListOf()
        facades[facade]?.forEach { className ->
            settings.phpIndex.getClassesByFQN(className).forEach{
                extensions.addAll(it.getImplementedInterfacesDeep()
                        .filter(filter)
                        .map(PhpClassFqnMapper)
                        .distinct())
            }
        }
        return extensions
    }

    fun findTypeForContainerString(s: String): PhpType? {
        // Values that fail to decode are dropped, so a key whose values are all undecodable is
        // treated like an unindexed key.
        val types = settings.project.getAllStringIndexValues(LaravelContainerStrings.INDEX_KEY, s)
            .mapNotNull { it.decodePhpTypeFromBase64() }

        if (types.isEmpty()) {
            // Used only when the index has no usable type for this key.
            return frameworkContainerStrings[s]?.let { PhpType().add(it) }
        }
        if (types.size == 1) {
            return types.first()
        }

        // Several indexed types, for example one per service provider that binds the string, are
        // joined into one PhpType that holds all of them.
        return PhpType().also { result ->
            types.forEach { result.add(it) }
        }
    }

    fun getAllContainerStrings(): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // Framework entries go in first, so an indexed key with the same name overwrites them,
        // even with an empty string.
        result.putAll(frameworkContainerStrings)
        val containerIndex = settings.project.getAllStringIndexKeys(LaravelContainerStrings.INDEX_KEY)
        // Each key maps to the first class its type resolves to, or to "" when nothing resolves.
        result.putAll(containerIndex.map { key ->
            key to (findTypeForContainerString(key)
                ?.let { it.getPossibleClassFqnListWithDeepTypeFetch(settings.project) }
                ?.firstOrNull() ?: "")
        })
        return result
    }

    fun getContainerStringDeclaration(name : String) : List<PsiElement>? {
        // Reopens each file that holds the key and takes the declaring element (the third item) of
        // the first parsed string with this exact name.
        val indexDeclarations = settings.project.getStringIndexKeyFiles(LaravelContainerStrings.INDEX_KEY, name)
            .mapNotNull { PsiManager.getInstance(settings.project).findFile(it) as? PhpFile }
            .mapNotNull { it.let { file -> LaravelContainerStrings.findFileStrings(file)
                .firstOrNull { x -> x.first == name }?.third } }

        if (indexDeclarations.isNotEmpty())
            return indexDeclarations

        // For framework strings the declaration is the matching array entry in
        // registerCoreContainerAliases, or the method itself when no entry key matches. The result
        // is null when the name is unknown or the Application class is not found.
        return if (frameworkContainerStrings.containsKey(name))
            settings.phpIndex.getClassByFQNFiltered("\\Illuminate\\Foundation\\Application")
                ?.findMethodByName("registerCoreContainerAliases")?.let { method ->
                    PsiTreeUtil.findChildrenOfType(method, ArrayHashElement::class.java)
                        .firstOrNull { it.key.getStaticStringValue() == name }
                        ?.let { listOf(it) } ?: listOf(method)
                }
        else
            null
    }

    /**
     * Timestamp of the Application.php that was last parsed. It starts at 0, so the first call
     * always parses.
     */
    @Volatile
    private var lastTimeStamp = 0L
    private fun updateFrameworkContainerStrings() {
        // If the framework file is absent, the previous map is left unchanged.
        val appFile = settings.getProjectFile("${settings.vendorPathDir}laravel/framework/src/Illuminate/Foundation/Application.php") ?: return
        if (appFile.timeStamp <= lastTimeStamp)
            return
        lastTimeStamp = appFile.timeStamp

        frameworkContainerStrings = (PsiManager.getInstance(settings.project)
            .findFile(appFile) as? PhpFile ?: return).descendantsOfType<PhpClass>()
            .mapNotNull { it.findOwnMethodByName("registerCoreContainerAliases") }
            .flatMap { method ->
                PsiTreeUtil.findChildrenOfType(method, ArrayHashElement::class.java).mapNotNull {
                    val key = it.key.getStaticStringValue() ?: return@mapNotNull null
                    // When the value is an array, only its first element is used as the target
                    // class.
                    val value = if (it.value is ArrayCreationExpression)
                        (it.value as ArrayCreationExpression).getFirstValue()?.let { x -> x.getStaticStringValue() }
                    else
                        it.value.getStaticStringValue()

                    // Entries without a static string value are dropped, and toMap keeps the last
                    // value for a repeated key.
                    if (value == null) null else key to value.getNormalizedNamespace()
                }
            }
            .toMap()
    }

    private fun calculateFacades(): Map<String, List<String>> {
        val facadeClasses = settings.phpIndex.getAllSubPhpClasses("\\Illuminate\\Support\\Facades\\Facade")
        // Declarations that share an FQN are grouped together, so their accessor lists are merged
        // and deduplicated.
        return facadeClasses.filter { it.isRealAndNotStub() }
            .groupBy { it.fqn }.map { x ->
                if (!x.key.startsWith("\\Illuminate\\Support\\Facades\\") || facades[x.key] == null)
                    x.key to x.value
                        .flatMap { getFacadeClassAcceptors(it) }
                        .map { it.value }
                        .distinct()
                else
                    x.key to facades[x.key]!!
            }
            .toMap()
    }

    private fun calculateAliases(): FacadeAliasesMap {
        val result = FacadeAliasesMap()

        // Config aliases are merged first, then the packages.php aliases. Without packages.php,
        // only the config aliases are returned.
        val configAliases = getAliasesFromConfig()
        if (configAliases != null)
            result.merge(configAliases)

        val packagesPhpFile = settings.getProjectPsiFile("bootstrap/cache/packages.php") ?: return result
        val packagesAliases = aliasesCache.getCachedValue(packagesPhpFile, FacadeAliasesBootstrapPackagesCacheProvider(packagesPhpFile))
        if (packagesAliases != null)
            result.merge(packagesAliases)

        return result
    }

    private fun getAliasesFromConfig(): FacadeAliasesMap? {
        // The first app config file that yields an alias map wins.
        val appConfig = settings.config.getFilesForKey("app").firstNotNullOfOrNull { fileData ->
            aliasesCache.getCachedValue(fileData.second,
                FacadeAliasesAppConfigCacheProvider(fileData.second, settings.frameworkVersion().facadeAliasesHardcoded()))
        }
        if (appConfig != null) {
            return appConfig
        }

        // Used only when no config file produced aliases and the framework version still lists
        // aliases in code.
        if (settings.frameworkVersion().facadeAliasesHardcoded())
            return FacadeAliasesMap().also { it.merge(getHardcodedAliases()) }

        return null
    }

    private fun getHardcodedAliases() : List<Pair<String, String>> {
        // Without a package cache for laravel/framework, there are no hardcoded aliases.
        val frameworkCache = settings.packages.getPackageCache("laravel/framework") ?: return emptyList()

        frameworkCache.facadeAliases?.let {
            return it
        }

        val hardcodedAliases = FacadeAliasesAppConfigCacheProvider.getHardcodedAliases(settings.project)
        // A null lookup is stored as an empty list, so later calls return that cached empty list
        // instead of retrying.
        val updatedAliases = hardcodedAliases?.second ?: emptyList()

        frameworkCache.facadeAliases = updatedAliases

        return updatedAliases
    }

    private fun getFacadeClassAcceptors(facade: PhpClass) : List<Fqn> {
        // @see classes take precedence. getFacadeAccessor is read only when there are none, and a
        // null result becomes an empty list.
        return facade.phpDocSeeClasses.ifEmpty { findFromFacadeAcceptorMethod(facade) } ?: emptyList()
    }

    private fun findFromFacadeAcceptorMethod(facade: PhpClass): List<Fqn>? {
        val acceptorMethod = facade.findMethodByName("getFacadeAccessor") ?: return null

        // Only the first return statement in the method is inspected, and its argument must have a
        // string value.
        val acceptorMethodReturnExpression = PsiTreeUtil.collectElementsOfType(acceptorMethod, PhpReturn::class.java).firstOrNull() ?: return null

        (acceptorMethodReturnExpression.argument ?: return null).getStringValue()?.let {
            val serviceClassOrWrapper = it.value ?: return null
            if (serviceClassOrWrapper.contains('\\')) //NOTE: a backslash means a class name, otherwise it is a container string
                // Forward slashes are turned into backslashes before the name is normalized into
                // an Fqn.
                return listOf(Fqn(serviceClassOrWrapper.replace('/', '\\').getNormalizedNamespace()))

            // A container string becomes one Fqn per converted type. A string that cannot be
            // resolved gives null.
            return findTypeForContainerString(serviceClassOrWrapper)?.let { containerPhpType ->
                return containerPhpType.getConvertedTypes(settings.project)
                    .map { Fqn(it.replace('/', '\\').getNormalizedNamespace()) }
            } ?: return null
        }
        return null
    }

    companion object {
        /**
         * Held in the companion object, so every instance shares this cache, keyed by the PSI file
         * it was computed from.
         */
        private val aliasesCache = PsiElementCache<FacadeAliasesMap>("laravel-idea.facade-aliases")
    }
}
