/*
 * Reads PHP translation files laid out as one subdirectory per language and turns each returned
 * array into dotted keys with static string values; the directory without a namespace also reads
 * "vendor/<package>" subdirectories as namespaced packages. getKeys collects keys for the default
 * language, or for "en" when that gives none. The declaration lookups first pick the directory
 * that owns the key's namespace, then descend through the key's file path to its array entry.
 * getFileInfo maps a path inside the directory back to its language and key prefix.
 */
package com.selvotec.plugin.translation.fetching

import com.intellij.psi.PsiDirectory
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.visitors.arrayKeyCollectors.SimpleKeyCollector
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.models.PhpTranslationKey
import com.selvotec.plugin.translation.models.TranslationFileInfo
import com.selvotec.plugin.translation.models.TranslationKey
import com.selvotec.plugin.translation.models.TranslationKeyDeclaration
import com.selvotec.plugin.translation.models.TranslationKeyValue
import com.lorlalin.plugin_pack.mapReduce
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import java.util.regex.Pattern

class PhpTranslationDirectory(override val path: String, override val namespace: String) : TranslationDirectory {

    companion object {

        /**
         * Matches an optional "/vendor/<name>", then a two-letter language or a two-part locale
         * joined by "_", "|" or "-", then the file path without ".php";
         * "/vendor/pkg/en_US/auth/login.php" gives the groups "/vendor/pkg", "en_US" and
         * "auth/login".
         */
        private val translationFilePattern = Pattern.compile("^(/vendor/\\w+)?/(\\w{2}|\\w{2}[_|-]\\w{2})/(.*)\\.php\$")

    }

    override fun getKeys(settings: LaravelIdeaSettings, directory: PsiDirectory): List<TranslationKeyValue> {
        // Under namespace "pkg", the key "auth.failed" becomes "pkg::auth.failed".
        val prefix = if (namespace.isEmpty()) {
            ""
        } else {
            "$namespace::"
        }

        // The result is empty only when neither the default language nor "en" yields any keys.
        return processDirectoryData(directory, settings.defaultLanguage, prefix).ifEmpty {
            processDirectoryData(directory, "en", prefix).ifEmpty { emptyList() }
        }
    }

    override fun getKeyInLanguageDeclaration(settings: LaravelIdeaSettings, directory: PsiDirectory, key: TranslationKey, language: String): TranslationKeyDeclaration? {
        return when (key) {
            is PhpTranslationKey -> {
                getDirectoryForTheKey(key, directory)?.let { keyDirectory ->
                    // TODO use arbitrary language
                    keyDirectory.findSubdirectory(settings.defaultLanguage)?.let {
                        // A declaration found through this path is always flagged as prioritized.
                        getKeyDeclarationInDirectory(settings, it, key, true)
                    }
                }
            }
            else -> null
        }
    }

    override fun getKeyDeclarations(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        key: TranslationKey
    ): List<TranslationKeyDeclaration> {
        return when (key) {
            is PhpTranslationKey -> {
                // A key owned by another namespace resolves to no directory and so yields an empty
                // list.
                getDirectoryForTheKey(key, directory)?.let { findDeclarationsInDirectory(settings, it, key) }.orEmpty()
            }
            else -> emptyList()
        }
    }

    /**
     * The directory without a namespace owns keys without a namespace and reaches namespaced keys
     * through "vendor/<namespace>". A namespaced directory owns only keys with exactly its
     * namespace, and any other key gives null.
     */
    private fun getDirectoryForTheKey(key: PhpTranslationKey, directory: PsiDirectory): PsiDirectory? {
        return if (namespace.isEmpty()) {
            if (key.namespace.isEmpty()) {
                directory
            } else {
                val vendorsDirectory = directory.findSubdirectory("vendor")
                vendorsDirectory?.findSubdirectory(key.namespace)
            }
        } else {
            if (key.namespace == namespace) {
                directory
            } else null
        }
    }

    override fun isEqualByTypeAndPath(other: TranslationDirectory): Boolean {
        return other is PhpTranslationDirectory && path == other.path
    }

    /**
     * A vendor part overrides this directory's namespace, so "/vendor/pkg/de/validation.php" gives
     * language "de" and prefix "pkg::validation.". Nested paths keep their slashes, as in
     * "admin/users.", which matches the keys built by processLanguage.
     */
    override fun getFileInfo(innerPath: String): TranslationFileInfo? {
        val matched = translationFilePattern.matcher(innerPath)
        return if (matched.matches()) {
            val vendorSubNamespace = matched.group(1)
            val vendorNamespacePrefix = vendorSubNamespace
                ?.removePrefix("/vendor/")
                ?.let { "$it::" }
                ?: namespace.addIfNotEmpty("::")

            TranslationFileInfo(
                matched.group(2),
                vendorNamespacePrefix + matched.group(3) + "."
            )
        } else {
            null
        }
    }

    private fun findDeclarationsInDirectory(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        phpKey: PhpTranslationKey
    ): List<TranslationKeyDeclaration> {
        val priorityLanguage = settings.defaultLanguage

        // Languages that lack the file or the key are dropped.
        return directory.subdirectories.mapNotNull {
            getKeyDeclarationInDirectory(settings, it, phpKey, it.name == priorityLanguage)
        }
    }

    private fun getKeyDeclarationInDirectory(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        phpKey: PhpTranslationKey,
        prioritized: Boolean
    ): TranslationKeyDeclaration? {
        // Blank segments from leading, trailing or doubled slashes are removed before the walk
        // down the tree.
        val directories = phpKey
            .getFileDirectory()
            .split('/')
            .filter(String::isNotBlank)

        // The lambda carries null forward once a segment is missing, so the method returns null.
        val fileDirectory = directories.mapReduce(directory) { currentDirectory: PsiDirectory?, nextDirectoryName: String ->
            currentDirectory?.findSubdirectory(nextDirectoryName)
        } ?: return null
        val file = fileDirectory.findFile(phpKey.getFileName()) ?: return null
        val fileElements = file.getFirstReturningArrayExpression() ?: return null
        // The empty prefix lets collected keys compare directly with inFileKey, and the first
        // match wins.
        val softDeclaration: ArrayHashElement = SimpleKeyCollector(false).getKeys("", fileElements)
            .firstOrNull { it.first == phpKey.inFileKey }?.second
            ?: return null

        // Elements that getInProjectPath cannot place give null. A value that is not a static
        // string is recorded as "".
        val filePath = settings.getInProjectPath(softDeclaration.containingFile) ?: return null
        val value = softDeclaration.value
        return TranslationKeyDeclaration(
            softDeclaration,
            value?.getStaticStringValue() ?: "",
            filePath,
            prioritized
        )
    }

    /**
     * Keys from the language directory come first. For each vendor package, the recursion replaces
     * the caller's prefix with "<package>::".
     */
    private fun processDirectoryData(directory: PsiDirectory, language: String, prefix: String): MutableList<TranslationKeyValue> {
        val result = mutableListOf<TranslationKeyValue>()

        directory.findSubdirectory(language)?.let {
            result.addAll(processLanguage(it, language, prefix))
        }

        if (namespace.isEmpty()) {
            directory.findSubdirectory("vendor")?.let { vendorDirectory ->
                result.addAll(
                    vendorDirectory.subdirectories
                        .flatMap { processDirectoryData(it, language, "${it.name}::") }
                )
            }
        }

        return result
    }

    /**
     * Subdirectories extend the prefix with "name/" and files append "filename.", so key "title"
     * in "en/admin/users.php" becomes "admin/users.title". Only PHP files with a returned array
     * contribute keys.
     */
    private fun processLanguage(directory: PsiDirectory, language: String, prefix: String = ""): List<TranslationKeyValue> {
        return directory.children.flatMap {
            when (it) {
                is PsiDirectory -> {
                    processLanguage(it, language, "$prefix${it.name}/")
                }
                is PhpFile -> {
                    it.getFirstReturningArrayExpression()?.let { elements ->
                        val key = it.name.removeSuffix(".php")

                        SimpleKeyCollector(false).getKeys("$prefix$key.", elements)
                            .map { (path, value) -> TranslationKeyValue(path, value.value?.getStaticStringValue() ?: "") }
                            .toList()
                    } ?: emptyList()
                }
                else -> emptyList()
            }
        }
    }

}
