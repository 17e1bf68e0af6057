/*
 * Reads a project file through the settings object and parses its text as JSON with Gson, giving a
 * list of strings, a string map, or a guess of the top-level JSON shape. Every read or parse
 * failure is swallowed, so callers get null or Unknown rather than an exception.
 */
package com.selvotec.plugin.common.files

import com.google.gson.GsonBuilder
import com.selvotec.plugin.common.virtualFiles.getFullText
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

object ProjectFile {

    /**
     * Non-string elements are dropped, and a list left empty becomes null, so null covers a
     * missing file, bad JSON and a list with no strings.
     */
    fun getJsonValues(settings: LaravelIdeaSettings, filePath: String): List<String>? {
        return getAndParseFile<Collection<*>>(settings, filePath)
            ?.filterIsInstance<String>()
            ?.let { if (it.isEmpty()) null else it }
    }

    fun getJsonKeyValues(settings: LaravelIdeaSettings, filePath: String): Map<String, String?>? {
        return getAndParseFile<Map<*, *>>(settings, filePath)
            ?.entries
            ?.mapNotNull { (key, value) ->
                if (key !is String) return@mapNotNull null
                // A non-string value keeps its key with a null value, e.g. {"a":"x","b":1} gives
                // a→"x", b→null.
                key to (value as? String)
            }
            ?.let { keyValues -> if (keyValues.isEmpty()) null else keyValues }
            ?.toMap()
    }

    fun getJsonFileDataType(settings: LaravelIdeaSettings, filePath: String): FileType {
        val content = try {
            settings.getProjectFile(filePath)?.getFullText()
        } catch (e: Throwable) {
            return FileType.Unknown
        } ?: return FileType.Unknown

        // Map is tried first; a JSON array fails as a Map and then matches Collection, and
        // anything parsing to null stays Unknown.
        val type = listOf(
            Map::class.java,
            Collection::class.java
        )
            .firstOrNull { type -> runCatching { GsonBuilder().create().fromJson(content, type) }.getOrNull() != null }

        return when (type) {
            Collection::class.java -> FileType.Collection
            Map::class.java -> FileType.Map
            else -> FileType.Unknown
        }
    }

    private inline fun <reified T> getAndParseFile(settings: LaravelIdeaSettings, filePath: String): T? {
        return runCatching {
            settings
                .getProjectFile(filePath)
                ?.getFullText()
                ?.let { content -> GsonBuilder().create().fromJson(content, T::class.java) }
        }.getOrNull()
    }

    enum class FileType { Collection, Map, Unknown }
}
