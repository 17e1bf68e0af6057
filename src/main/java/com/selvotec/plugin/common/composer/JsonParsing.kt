/*
 * Reads composer.json, composer.lock and package.json text with Gson to report installed packages,
 * the vendor directory and PSR-4 autoload roots. Versions are packed into integers as
 * major*100+minor, with Int.MAX_VALUE when no number can be read, and the two string formatters
 * turn such integers back into text. PSR-4 roots are cached per file and map a cleaned directory
 * path to a namespace. getPsr4Namespace walks up from a file's directory, reading each
 * composer.json it finds and resolving the namespace against that file's roots.
 */
package com.selvotec.plugin.common.composer

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.cache.VirtualFileCache
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.virtualFiles.getFullText
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.clearFileName

//region Versions
private val requireProperties = setOf("require", "require-dev")

fun getAllPackagesInstalled(composerFile: VirtualFile): Map<String, Int> {
    // require is read before require-dev, so a package listed in both takes its require-dev
    // version when associate keeps the last pair.
    return (composerFile.getRootProperties(requireProperties) ?: return mapOf())
        .mapNotNull { pair -> pair.second.asString?.let { pair.first to it } }
        .associate { it.first.lowercase() to getVersionNumber(it.second) }
}

fun getAllJsPackagesInstalled(packageJsonFile: VirtualFile): Set<String> {
    return (packageJsonFile.getRootProperties(setOf("dependencies", "devDependencies")) ?: return setOf())
        .map { it.first }.toSet()
}

fun VirtualFile?.getVendorPath(): String {
    // Falls back to "vendor" when the receiver is null, the text is not a JSON object or config
    // has no vendor-dir.
    return this?.getRootProperties(setOf("config"))
        ?.firstOrNull { it.first == "vendor-dir" }?.second?.asString?.clearFileName() ?: "vendor"
}

fun getAllPackagesInstalledFromLock(composerLockFile: VirtualFile): Map<String, Int> {
    try {
        // Any parse failure or unexpected shape, such as packages not being an array, ends in the
        // catch and gives an empty map.
        val rootElement = JsonParser.parseString(composerLockFile.getFullText()).asJsonObject ?: return mapOf()
        return listOf("packages", "packages-dev")
            .flatMap { if (!rootElement.has(it)) listOf() else rootElement[it].asJsonArray }
            .mapNotNull {
                val jsonObject = it.asJsonObject
                val name = jsonObject?.get("name")?.asString
                val version = jsonObject?.get("version")?.asString

                if (name != null && version != null) {
                    name to getVersionNumber(version)
                } else null
            }
            .toMap()
    } catch (e: Throwable) {
        return mapOf()
    }
}

private val notNumberAndDot = Regex("[^0-9.]")

/**
 * 8.1.2 -> 8.01 -> 801
 */
fun getVersionNumber(s: String): Int {
    // Alternatives split on '|' reduce to the lowest, e.g. "^7.3|^8.0" gives min(703, 800) = 703.
    return s.split('|').minOfOrNull { getOneVersionNumber(it) } ?: Int.MAX_VALUE
}

private fun getOneVersionNumber(version: String): Int {
    try {
        // Everything but digits and dots is stripped and only the first two parts count, so
        // "v8.1.2" gives [8, 1, 2] and then 801, while "8" gives 800.
        val versions = version.replace(notNumberAndDot, "").split(".").filter { !it.isEmpty() }.map { it.toInt() }

        if (versions.isEmpty()) return Int.MAX_VALUE
        if (versions.size == 1) return versions.first() * 100

        return versions[0] * 100 + versions[1]
    } catch (e: Exception) {
        return Int.MAX_VALUE
    }
}

/**
 * Values from 100000 upward, including the Int.MAX_VALUE sentinel, read "latest", and 801 reads
 * "8.1".
 */
fun getVersionString(version: Int): String {
    return when {
        version == 0 -> "N/A"
        version >= 100_000 -> "latest"
        else -> "${version / 100}.${version % 100}"
    }
}

fun getLaravelVersionString(version: Int): String {
    return when {
        version == 0 -> "N/A"
        version >= 100_000 -> "latest"
        // A minor part of 99 is shown as a wildcard, e.g. 1099 gives "10.*".
        version % 100 == 99 -> "${version / 100}.*"
        else -> "${version / 100}.${version % 100}"
    }
}
//endregion

private val psrRootsCache = VirtualFileCache<Map<String, String>>("selvotec.composer_psr_roots")

/**
 * Only string values in the psr-4 blocks of these sections are kept, so array-valued roots are
 * dropped from getAllPsrRoots.
 */
private val autoloadProperties = setOf("autoload", "autoload-dev")

//region Autoload
fun getAllPsrRoots(composerFile: VirtualFile): Map<String, String> =
    psrRootsCache.getCachedValue(composerFile) { contents: String? ->
        (contents?.let { getRootProperties(autoloadProperties, it) }
            ?.asSequence()
            ?.filter { it.first == "psr-4" }
            ?.mapNotNull { it.second.asJsonObject }
            ?.flatMap { it.entrySet() }
            ?.filter { it.value is JsonPrimitive }
            ?.associate { property -> property.value.asString.changeAllDelimitersTo('/').clearFileName() to property.key.getNormalizedNamespace() }
            ?: mapOf())
    }

fun Map<String, String>.getPsrNamespaceForPath(path: String): String? {
    val clearedPath = path.clearFileName().replace('\\', '/')
    // Cumulative prefixes, e.g. "app/Models" gives ["app", "app/Models"].
    val pathParts =
        clearedPath.split("/").map { listOf(it) }.reduce { acc, list -> acc + list.map { acc.last() + "/" + it } }

    // The deepest prefix is tried first and "" last. The result is the mapped namespace plus the
    // rest of the path with backslashes, or null when no prefix is a key.
    return ((pathParts.reversed() + "").firstNotNullOfOrNull { if (containsKey(it)) this[it] + clearedPath.removePrefix(it).replace('/', '\\').getNormalizedNamespace() else null })
}

fun LaravelIdeaSettings.getPsr4Namespace(filePath: String, isDirectory: Boolean = false): String? {
    if (filePath.isEmpty()) return null

    // The leading "" makes prefixes start at the root, and the file name is dropped unless
    // isDirectory, e.g. "src/Foo.php" gives ["", "src"] and dirPath "/src".
    val pathParts = listOf("") + filePath.changeAllDelimitersTo('/').split('/').let { if (isDirectory) it else it.dropLast(1) }
    val dirPath = pathParts.joinToString("/")
    // Cumulative prefixes of the directory path, checked from the deepest one up to the root
    val removeFromPathPart =
        pathParts.map { listOf(it) }.reduce { acc, list -> acc + list.map { acc.last() + "/" + it } }

    return removeFromPathPart.reversed()
        .firstNotNullOfOrNull {
            // Levels with no composer.json are skipped, and the search moves on toward the root.
            val composer = getProjectFile(it + "/composer.json")?.let { file -> getAllPsrRoots(file) } ?: return@firstNotNullOfOrNull null

            // The path is passed relative to the directory holding that composer.json.
            composer.getPsrNamespaceForPath(dirPath.removePrefix(it))
        }
}
//endregion

//region Parsing
private val String.rootElement
    get() = try {
        JsonParser.parseString(this).asJsonObject
    } catch (e: Throwable) {
        null
    }

private fun VirtualFile.getRootProperties(properties: Set<String>): List<Pair<String, JsonElement>>? {
    return getRootProperties(properties, getFullText())
}

private fun getRootProperties(properties: Set<String>, contents: String): List<Pair<String, JsonElement>>? {
    val rootElement = contents.rootElement ?: return null

    return try {
        // A missing property adds nothing, but a property that is not an object makes
        // getAsJsonObject throw, so the whole result is null.
        properties.flatMap { rootElement.getAsJsonObject(it)?.entrySet()?.map { entry -> entry.key to entry.value } ?: listOf() }
    } catch (e: Throwable) {
        null
    }
}

fun VirtualFile.getRootPropertyValues(names: Set<String>): Map<String, String>? {
    val rootElement = getFullText().rootElement ?: return null

    return try {
        // A value with no string form, such as an object, makes asString throw, so the whole call
        // returns null.
        rootElement.entrySet().filter { names.contains(it.key) }.associate { it.key to it.value.asString }
    } catch (e: Throwable) {
        null
    }
}
//endregion
