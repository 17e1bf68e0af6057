/*
 * Gathers a project's Laravel config files and caches that list until updateMetadata runs again.
 * The files come from the configured config directory, the framework's bundled config when the
 * version hides it, module-system extras and service providers. A key is built from a file's
 * dotted name plus a key path inside its returned array. These keys feed completion lookups, value
 * lookup, navigation to the defining element and usage search. Usage search keeps only literals
 * that the base or dynamic config completion maps to a reference element.
 */
package com.selvotec.plugin.config

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.lorlalin.plugin_pack.strings.getAllAfter
import java.util.concurrent.atomic.AtomicReference

class LaravelConfig(internal val settings: LaravelIdeaSettings) : MetadataUpdater<List<ConfigFile>>(settings) {
    /**
     * Pairs a found element with the in-project path of the searched file; for Blade files this is
     * the Blade file's path, not that of its embedded PHP file.
     */
    class ConfigKeyUsage(val element: NavigatablePsiElement, val filePath: String)

    companion object {
        // Last key segments whose values are masked in completion
        private val secretKeys = setOf("pass", "secret", "private", "key")

        /**
         * Static entry point that delegates to the instance method using its default depth of 0.
         */
        fun getConfigValue(config: LaravelConfig, key: String): StringValue? = config.getConfigValue(key)
    }

    /**
     * Null until updateMetadata first runs; isInitialized reads this, and allConfigFiles fills it
     * on demand.
     */
    private var cachedFiles: List<ConfigFile>? = null

    /**
     * Each file contributes its bare name with a null value, then every inner key prefixed by that
     * name, e.g. file "app" with key "name" gives "app.name". distinctBy keeps the first
     * occurrence, so earlier files in allConfigFiles win on duplicate keys.
     */
    val allConfigKeyValues: List<Pair<String, String?>>
        get() = allConfigFiles.flatMap { fileEntry ->
            val configFileEntries = listOf(fileEntry.name to null)

            configFileEntries + (settings.getProjectPsiFile(fileEntry.path) as? PhpFile)?.let {
                it.getAllConfigKeyValues()
            }?.map {
                (fileEntry.name + "." + it.key) to it.value
            }.orEmpty()
        }.distinctBy { it.first }

    /**
     * For prefix "app" and keys "app", "app.name" and "app.providers.x", this returns "name" and
     * "providers.x"; the bare "app" fails the "app." check.
     */
    fun getAllConfigRootKeysRecursive(keyPrefix: String): Collection<String> {
        return allConfigKeyValues.filter { (key, _) ->
            key.startsWith("$keyPrefix.")
        }.map { it.first.substring(keyPrefix.length + 1) }
    }

    /**
     * Keeps only direct children: from the example above, "name" but not "providers.x".
     */
    fun getAllConfigRootKeys(keyPrefix: String): Collection<String> {
        return getAllConfigRootKeysRecursive(keyPrefix).filter { !it.contains('.') }
    }

    /**
     * Candidate files are tried in order, and the first one whose array holds the remaining key
     * path supplies the value. A key equal to a file name has no single value, so it is skipped.
     */
    fun getConfigValue(key: String, stringValueDepth: Int = 0): StringValue? {
        for ((name, file) in getFilesForKey(key)) {
            if (key == name) {
                continue
            }

            val keys = file.getAllConfigKeyValues(stringValueDepth)

            // For key "app.name" in file "app", the lookup uses "name". A file that matched only
            // by string prefix, such as "app" for "application.x", removes nothing here and so
            // finds nothing.
            keys[key.removePrefix("$name.")]?.let {
                return StringValue(
                    value = it,
                    dependencies = listOf(file)
                )
            }
        }

        return null
    }

    fun getConfigFilePrefix(virtualFile: VirtualFile?): String? {
        if (virtualFile == null) return null

        // Returns null when the file has no in-project path.
        getConfigFilePrefix(settings.getInProjectPath(virtualFile) ?: return null)?.let { return it }

        return null
    }

    /**
     * Matches ConfigFile.path by exact string equality, e.g. "config/app.php" gives "app.".
     */
    fun getConfigFilePrefix(path: String): String? = allConfigFiles.find { it.path == path }?.name?.let { "$it." }

    val isInitialized: Boolean get() = cachedFiles != null

    val allConfigFiles: List<ConfigFile>
        get() = cachedFiles ?: updateMetadata()

    override val processName: String get() = "Fetching Laravel config"

    override fun updateMetadata(): List<ConfigFile> {
        // The lock keeps concurrent refreshes from interleaving the computation and the cache
        // write.
        synchronized(this) {
            val result = calculateConfigFiles()

            cachedFiles = result

            return result
        }
    }

    fun calculateConfigFiles(): List<ConfigFile> {
        val mainConfigFiles = ArrayList<ConfigFile>()

        // Project files are added first, so they win over framework and provider files in
        // allConfigKeyValues.
        mainConfigFiles += getDirectoryConfigFiles(settings.state.configDirectory)

        if (settings.frameworkVersion().hasHiddenConfigDirectory()) {
            mainConfigFiles += getDirectoryConfigFiles(settings.vendorPathDir + "laravel/framework/config")
        }

        mainConfigFiles += settings.moduleSystem.getAdditionalConfigFiles()

        // Config files registered by service providers
        val fromProviders = settings.phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider).flatMap { phpClass ->
            checkProcessCancelled()
            val result = ArrayList<ConfigFile>()

            // The visitor appends every config file this provider registers to result.
            phpClass.accept(ServiceProviderConfigFilesVisitor(result, this, phpClass))

            result
        }

        return mainConfigFiles + fromProviders
    }

    private fun getDirectoryConfigFiles(directory: String): List<ConfigFile> {
        return settings.getProjectPsiDirectory(directory)?.let {
            // The path prefix is the directory string plus "/", so paths read like
            // "config/app.php".
            recursiveConfigFiles(it, "", "$directory/")
        } ?: return emptyList()
    }

    fun getConfigElement(neededKey: String): PsiElement? {
        for ((name, file) in getFilesForKey(neededKey)) {
            // A key equal to a file name resolves to the file itself. Otherwise the first element
            // whose full collected key equals neededKey is returned, and continue tries the next
            // candidate file when none matches.
            return if (neededKey == name) {
                file
            } else {
                file.getFirstReturningArrayExpression()?.let { returningArray ->
                    ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS
                        .collectKeys("$name.", returningArray) { key, element ->
                            if (key == neededKey) element else null
                        }.value.firstOrNull()
                }
            } ?: continue
        }

        return null
    }

    fun getFilesForKey(neededKey: String): List<Pair<String, PhpFile>> = allConfigFiles.filter {
        // This is a plain prefix test, so file "app" also matches "application.x". Paths that do
        // not resolve to a PhpFile are dropped.
        neededKey.startsWith(it.name)
    }.mapNotNull {
        (settings.getProjectPsiFile(it.path) as? PhpFile)?.let { file ->
            it.name to file
        }
    }

    fun getAllConfigLookups(): List<CompletionString> = allConfigKeyValues.map { (key, value) ->
            val valueString = if (settings.state.showConfigValues) {
                if (value == null) {
                    null
                } else {
                    val lastKeyWord = key.getAllAfter('.')

                    // Membership is an exact match against the set, not a substring test.
                    if (lastKeyWord in secretKeys) {
                        "*****"
                    } else {
                        value
                    }
                }
            } else {
                null
            } ?: ""

            CompletionString(key, valueString)
        }

    /**
     * A config directory holding app.php and sub/mail.php yields names "app" and "sub.mail", with
     * paths "config/app.php" and "config/sub/mail.php".
     */
    private fun recursiveConfigFiles(directory: PsiDirectory, prefix: String, namePrefix: String): List<ConfigFile> {
        return directory.files.mapNotNull {
            if (it !is PhpFile || !it.name.endsWith(".php")) return@mapNotNull null

            val fileName = it.name

            ConfigFile(prefix + fileName.removeSuffix(".php"), namePrefix + fileName)
        } + directory.subdirectories.flatMap { subdirectory ->
            val directoryName = subdirectory.name

            recursiveConfigFiles(subdirectory, "$prefix$directoryName.", "$namePrefix$directoryName/")
        }
    }

    fun getConfigKeyUsages(key: String): Collection<ConfigKeyUsage> {
        val result = ArrayList<ConfigKeyUsage>()

        val processor = Processor<PsiFile> { psiFile ->
            val filePath = settings.getInProjectPath(psiFile) ?: return@Processor true

            (psiFile as? PhpFile)?.let { phpFile ->
                result += getConfigKeyCalls(phpFile, key).filterIsInstance<NavigatablePsiElement>().map {
                    ConfigKeyUsage(it, filePath)
                }
            } ?: BladeSettings.getInstance(psiFile.project)?.let {
                for (file in psiFile.getAllPhpFiles()) {
                    result += getConfigKeyCalls(file, key).filterIsInstance<NavigatablePsiElement>().map {
                        ConfigKeyUsage(it, filePath)
                    }
                }
            }

            true
        }

        // The search helper only hands over files whose literals contain the key as a word, and
        // the processor then confirms each match.
        PsiSearchHelper.getInstance(settings.project)
            .processAllFilesWithWordInLiterals(key, GlobalSearchScope.allScope(settings.project), processor)

        return result
    }

    private fun getConfigKeyCalls(phpFile: PhpFile, key: String): List<PsiElement> {
        // Only literals whose contents equal the key exactly are examined further.
        return PsiTreeUtil.collectElementsOfType(phpFile, StringLiteralExpression::class.java)
            .filter { it.contents == key }
            .mapNotNull { literal ->
                val completion = Config.completion

                // Mutable holders that the recorders fill during completion processing.
                val result = AtomicReference<CompletionContext?>(null)
                val found = AtomicReference<Boolean?>(false)

                completion.processCompletions(
                    literal,
                    BaseConfigCompletionContextRecorder(found, result)
                )

                // Fall back to dynamic completions when the base completion didn't match
                if (found.get() != true) {
                    LaravelIdeaSettings.getInstance(literal.project).dynamicConfig.completion.completion
                        .processCompletions(
                            literal,
                            DynamicConfigCompletionContextRecorder(result)
                        )
                }

                // Literals for which no recorder stored a context have no reference element and
                // are dropped by mapNotNull.
                result.get()?.referenceElement
            }
    }
}
