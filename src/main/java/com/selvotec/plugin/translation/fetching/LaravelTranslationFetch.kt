/*
 * Finds the translation directories that Laravel service providers register through
 * `loadTranslationsFrom`, `loadJsonTranslationsFrom` and `hasTranslations` calls, adds the module
 * system's default directories, and answers key, declaration and file lookups over that list.
 * Every public query goes through getAllDirectories. On first use that method builds the list with
 * updateMetadata, and later calls reuse the stored list until updateMetadata runs again. Each
 * provider's directories are cached separately in a shared PSI cache that depends on the class and
 * on the strings resolved from its call arguments. The real lookups are delegated to each
 * TranslationDirectory along with the directory resolved in the project.
 */
package com.selvotec.plugin.translation.fetching

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.selvotec.plugin.packages.getSpatieToolPackageName
import com.selvotec.plugin.translation.models.JsonTranslationKey
import com.selvotec.plugin.translation.models.PhpTranslationKey
import com.selvotec.plugin.translation.models.TranslationFileInfo
import com.selvotec.plugin.translation.models.TranslationKey
import com.selvotec.plugin.translation.models.TranslationKeyDeclaration
import com.selvotec.plugin.translation.models.TranslationKeyValue
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class LaravelTranslationFetch(private val settings: LaravelIdeaSettings) : MetadataUpdater<List<TranslationDirectory>>(settings) {
    /**
     * Stays null until the first updateMetadata call, and is only ever assigned inside that
     * synchronized block.
     */
    private var cachedDirectories: List<TranslationDirectory>? = null

    /**
     * @param includeVendor If true, then vendor translations will be returned
     */
    fun getAllKeyValues(includeVendor: Boolean = settings.translation.includeVendorTranslations): List<TranslationKeyValue> {
        // A directory counts as vendor when its path starts with the vendor directory path.
        // distinctBy keeps the first value seen for each key, so earlier directories in the list
        // win over later ones.
        return getAllDirectories()
            .filter { includeVendor || !it.path.startsWith(settings.vendorPathDir) }
            .flatMap { directory ->
                val projectDir = settings.getProjectPsiDirectory(directory.path) ?: return@flatMap emptyList()

                // Directories whose path does not resolve to a project directory add no keys.
                return@flatMap directory.getKeys(settings, projectDir)
            }.distinctBy { it.key }
    }

    fun getKeyInLanguageDeclaration(key: String, language: String): TranslationKeyDeclaration? {
        // The key is parsed as a PHP key first; only if that returns null is it treated as a JSON
        // key.
        val parsedKey: TranslationKey = PhpTranslationKey.create(key) ?: JsonTranslationKey.create(key)

        // Directories with no namespace are always searched, and namespaced ones only when they
        // match the key's namespace. The first directory that returns a declaration wins, so list
        // order decides the result.
        return getAllDirectories()
            .filter { it.namespace.isEmpty() || it.namespace == parsedKey.namespace }
            .firstNotNullOfOrNull { directory ->
                val projectDir = settings.getProjectPsiDirectory(directory.path)

                return@firstNotNullOfOrNull projectDir?.let { directory.getKeyInLanguageDeclaration(settings, projectDir, parsedKey, language) }
            }
    }

    /**
     * Unlike the single-language lookup, this gathers declarations from every matching directory
     * instead of stopping at the first.
     */
    fun getKeyDeclarations(key: String): List<TranslationKeyDeclaration> {
        val parsedKey: TranslationKey = PhpTranslationKey.create(key) ?: JsonTranslationKey.create(key)

        return getAllDirectories()
            .filter { it.namespace.isEmpty() || it.namespace == parsedKey.namespace }
            .flatMap { directory ->
                val projectDir = settings.getProjectPsiDirectory(directory.path) ?: return@flatMap emptyList()

                directory.getKeyDeclarations(settings, projectDir, parsedKey)
            }
    }

    fun getFileInfo(file: VirtualFile): TranslationFileInfo? {
        // Files that have no path inside the project give null.
        val filePath = settings.getInProjectPath(file) ?: return null

        return getFileInfo(filePath)
    }

    /**
     * The trailing slash stops "lang" from matching "lang2/en.json". Of several matches the
     * longest path wins, so "lang/vendor/pkg/en/a.php" resolves to "lang/vendor/pkg" rather than
     * "lang".
     */
    fun findDirectoryForFile(path: String): TranslationDirectory? = getAllDirectories()
        .filter { path.startsWith("${it.path}/") }
        .maxByOrNull { it.path.length }

    /**
     * Keeps only namespaced PHP directories under the vendor path.
     */
    fun getVendorPhpDirectoryPaths(): List<String> = getAllDirectories()
        .filterIsInstance<PhpTranslationDirectory>()
        .filter { it.namespace.isNotEmpty() && it.path.startsWith(settings.vendorPathDir) }
        .map { it.path }

    private fun getFileInfo(filePath: String): TranslationFileInfo? {
        // Picks the first directory in list order whose path is a prefix of the file path.
        val directory = getAllDirectories().firstOrNull { filePath.startsWith(it.path) } ?: return null

        // The directory receives the path relative to itself, e.g. "lang/en/auth.php" under "lang"
        // becomes "/en/auth.php".
        return directory.getFileInfo(filePath.removePrefix(directory.path))
    }

    override val processName: String get() {
        return "Fetching translation files"
    }

    override fun updateMetadata(): List<TranslationDirectory> {
        // The lock makes concurrent rebuilds run one at a time, each one recomputing the list and
        // storing it.
        synchronized(this) {
            val result = calculateDirectories()
            cachedDirectories = result

            return result
        }
    }

    private fun getAllDirectories(): List<TranslationDirectory> = cachedDirectories ?: updateMetadata()

    private fun calculateDirectories(): List<TranslationDirectory> {
        // Scans every subclass of the framework service provider class, checking for cancellation
        // before each class.
        val directories = settings.phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
            .flatMap { phpClass ->
                checkProcessCancelled()

                // Results are cached per class and dropped when any collected dependency changes.
                // The class itself is always a dependency.
                packageTranslationFilesCache.getCachedValue(phpClass) {
                    val dependencies = mutableSetOf<Any>(phpClass)

                    // Matches every method reference in the class by name only, whatever the
                    // receiver is.
                    val directories = PsiTreeUtil.findChildrenOfType(phpClass, MethodReference::class.java).mapNotNull { reference ->
                        when (reference.name) {
                            "loadTranslationsFrom" -> {
                                val parameters = reference.parameters
                                // Needs both a path and a namespace argument. Calls whose
                                // arguments cannot be resolved to strings are skipped.
                                if (parameters.size < 2) {
                                    return@mapNotNull null
                                }

                                val filePath = parameters[0].getStringValue() ?: return@mapNotNull null
                                val namespace = parameters[1].getStringValue() ?: return@mapNotNull null

                                // The resolved strings may come from other elements, so those
                                // elements are added to keep the cache in step with them.
                                dependencies.addAll(namespace.dependencies)
                                dependencies.addAll(filePath.dependencies)

                                return@mapNotNull PhpTranslationDirectory(getParsedFilePath(filePath.value), namespace.value)
                            }

                            "loadJsonTranslationsFrom" -> {
                                val parameters = reference.parameters
                                if (parameters.isEmpty()) {
                                    return@mapNotNull null
                                }

                                val filePath = parameters[0].getStringValue() ?: return@mapNotNull null

                                dependencies.addAll(filePath.dependencies)

                                return@mapNotNull JsonTranslationDirectory(getParsedFilePath(filePath.value))
                            }

                            "hasTranslations" -> {
                                // The directory is built relative to the provider file's
                                // in-project path, normalized by getParsedFilePath, and namespaced
                                // by the resolved package name.
                                val packageName = getSpatieToolPackageName(reference) ?: return@mapNotNull null
                                val serviceProviderPath = settings.getInProjectPath(phpClass.containingFile) ?: return@mapNotNull null

                                return@mapNotNull PhpTranslationDirectory(
                                    getParsedFilePath("$serviceProviderPath/../../resources/lang"),
                                    packageName
                                )
                            }

                            else -> {
                                return@mapNotNull null
                            }
                        }
                    }

                    CachedValueProvider.Result.create(directories, dependencies)
                }
            }

        // A default directory is added only when no discovered directory has the same type and
        // path. Discovered directories come first, so they take precedence in first-match lookups.
        return (directories + settings.moduleSystem.getDefaultTranslationDirectories()
            .filter { defaultDir -> directories.none { dir -> dir.isEqualByTypeAndPath(defaultDir) } })
            .toList()
    }
}

/**
 * Defined at top level, so every instance of the class shares it, keyed by the service provider
 * PSI element.
 */
private val packageTranslationFilesCache = PsiElementCache<List<TranslationDirectory>>(
    "selvotec.service_providers_translation_files"
)
