/*
 * Models a PHP translation key as a namespace, a slash-separated file path and a dotted in-file
 * key, parsed from and rendered back to the full key string. The file path also yields the
 * directory and name of each language's translation file.
 */
package com.selvotec.plugin.translation.models

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class PhpTranslationKey(
    override val namespace: String,
    val file: String, // translation file name (without php extension)
    val inFileKey: String, // translation array key inside file, parts divided with "." (recursive)
) : TranslationKey {
    companion object {
        private const val CHAR_PATTERN = """\w\- """
        private val keyPattern = """^([$CHAR_PATTERN]+::)?([$CHAR_PATTERN/]*/)?([$CHAR_PATTERN]*)\.(.*)$""".toRegex()

        /**
         * For "pkg::admin/users.title.main" this gives namespace "pkg", file "admin/users" and
         * inFileKey "title.main"; a key with no dot after the file name returns null.
         */
        fun create(fullKey: String): PhpTranslationKey? {
            val result = keyPattern.matchEntire(fullKey) ?: return null
            return PhpTranslationKey(
                result.groupValues[1].removeSuffix("::"),
                result.groupValues[2] + result.groupValues[3],
                result.groupValues[4],
            )
        }
    }

    override val key: String
        get() = "${file}.${inFileKey}"

    override val fullKey: String
        get() = "${if (namespace.isNotEmpty()) "$namespace::" else ""}${file}.${inFileKey}"

    private fun fileParts(): List<String> {
        return file.split('/')
    }

    fun keyParts(): List<String> {
        return inFileKey.split('.')
    }

    fun getFullFileName(language: String, settings: LaravelIdeaSettings): String {
        return getDirectoryName(language, settings) + "/" + getFileName()
    }

    fun getDirectoryName(language: String, settings: LaravelIdeaSettings): String {
        return settings.translation.getTranslationBaseDirectoryName(language + getFileDirectory(), namespace)
    }

    fun getFileDirectory(): String {
        // For file "admin/users" this returns "/admin", which getDirectoryName appends to the
        // language.
        return fileParts().dropLast(1).joinToString("") { "/$it" }
    }

    fun getFileName(): String {
        return fileParts().last() + ".php"
    }

}
