/*
 * Reads translation keys from a directory of JSON files, one per language and named after it, such
 * as en.json. The lookups resolve the directory to an in-project path and then open one language
 * file or scan every JSON file. Each file goes to getKeyDeclarationInFile, which reports the
 * in-project path plus the file name. getKeys merges keys across all files but takes text only
 * from the default language's file.
 */
package com.selvotec.plugin.translation.fetching

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiDirectory
import com.intellij.psi.util.PsiTreeUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.models.TranslationFileInfo
import com.selvotec.plugin.translation.models.TranslationKey
import com.selvotec.plugin.translation.models.TranslationKeyDeclaration
import com.selvotec.plugin.translation.models.TranslationKeyValue

class JsonTranslationDirectory(override val path: String) : TranslationDirectory {
    /**
     * JSON keys carry no namespace, so matching relies on key.fullKey alone.
     */
    override val namespace: String
        get() = ""

    override fun isEqualByTypeAndPath(other: TranslationDirectory): Boolean =
        other is JsonTranslationDirectory && path == other.path

    override fun getKeyInLanguageDeclaration(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        key: TranslationKey,
        language: String
    ): TranslationKeyDeclaration? {
        // Without an in-project path no declaration path can be built, so the lookup stops.
        val directoryPath = settings.getInProjectPath(directory.virtualFile) ?: return null
        return (directory.findFile("$language.json") as? JsonFile)?.let {
            getKeyDeclarationInFile(it, key.fullKey, directoryPath)
        }
    }

    override fun getKeyDeclarations(
        settings: LaravelIdeaSettings,
        directory: PsiDirectory,
        key: TranslationKey
    ): List<TranslationKeyDeclaration> {
        val directoryPath = settings.getInProjectPath(directory.virtualFile) ?: return emptyList()

        return directory.files.filterIsInstance<JsonFile>().mapNotNull {
            getKeyDeclarationInFile(it, key.fullKey, directoryPath)
        }
    }

    private fun getKeyDeclarationInFile(
        file: JsonFile,
        key: String,
        directoryPath: String
    ): TranslationKeyDeclaration? {
        // findChildrenOfType walks the whole tree, so nested properties are matched as well as
        // top-level ones.
        val properties = PsiTreeUtil.findChildrenOfType(file, JsonProperty::class.java)

        val property = properties.firstOrNull { property ->
            // a property without a string name ends the lookup
            val inArrayKey = (property.nameElement as? JsonStringLiteral)?.value ?: return null
            key == inArrayKey
        } ?: return null

        // A non-string value, such as a number or an object, is reported as an empty string.
        return TranslationKeyDeclaration(
            property,
            (property.value as? JsonStringLiteral)?.value ?: "",
            "$directoryPath/${file.name}"
        )
    }

    override fun getKeys(settings: LaravelIdeaSettings, directory: PsiDirectory): List<TranslationKeyValue> {
        val defaultLanguageFile = "${settings.defaultLanguage}.json"

        return directory.files
            .filterIsInstance<JsonFile>()
            .flatMap { file ->
                val collectValues = file.name == defaultLanguageFile
                // Here a property whose name is not a string is only skipped and does not end the
                // scan.
                PsiTreeUtil.findChildrenOfType(file, JsonProperty::class.java).mapNotNull { property ->
                    TranslationKeyValue(
                        key = (property.nameElement as? JsonStringLiteral)?.value ?: return@mapNotNull null,
                        value = if (collectValues) (property.value as? JsonStringLiteral)?.value ?: "" else ""
                    )
                }
            }
            .groupBy { it.key }
            .map { (key, values) ->
                TranslationKeyValue(key = key, value = values.firstOrNull { it.value.isNotEmpty() }?.value ?: "")
            }
    }

    /**
     * This directory type gives no file info for any inner path.
     */
    override fun getFileInfo(innerPath: String): TranslationFileInfo? = null
}
