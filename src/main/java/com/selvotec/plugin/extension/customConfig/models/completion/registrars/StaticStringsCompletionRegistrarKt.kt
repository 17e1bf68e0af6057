/*
 * Converts raw option values into typed completion data and resolves location strings into
 * navigation targets.
 */
@file:JvmName("StaticStringsCompletionRegistrarKt")

package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.files.ProjectFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * The lambda returns the same captured map on every call.
 */
internal fun Map<String, String?>.getDataForStringWithLocations() = StaticStringsWithLocationsDataFileCompletionData {
    this
}

/**
 * The lambda re-reads the JSON key/value pairs each time it runs, so completions follow edits to
 * the file.
 */
internal fun LaravelIdeaSettings.getDataForFileStringWithLocations(filePath: String) =
    StaticStringsWithLocationsDataFileCompletionData {
        ProjectFile.getJsonKeyValues(this, filePath)
    }

/**
 * For example, ["a", 1, "b"] gives ["a", "b"], while [1] gives null.
 */
internal fun Any?.getFromStrings(): List<String>? {
    val strings = this as? Collection<*> ?: return null

    return strings.filterIsInstance<String>().takeIf { it.isNotEmpty() }
}

/**
 * A non-String key drops its entry, while a non-String value keeps the key with a null location:
 * {"a":"x.php","b":3, 5:"y"} gives {"a":"x.php","b":null}.
 */
internal fun Any?.getFromStringsWithLocation(): Map<String, String?>? {
    val stringWithLocation = this as? Map<*, *> ?: return null

    return stringWithLocation.mapNotNull { entry ->
        val key = entry.key as? String ?: return@mapNotNull null
        key to entry.value as? String
    }.takeIf { it.isNotEmpty() }?.toMap()
}

// A location is either "path" or "path:line".
internal fun CompletionContext.getGotoTargetsForLocationString(locationString: String): List<PsiElement>? {
    // Splits on the last colon: "app.php:12" gives ("app.php", 12), while "app.php:x" gives
    // ("app.php", null) and navigates to the whole file.
    val (filePath, line) = if (locationString.contains(':'))
        locationString.substringBeforeLast(":") to locationString.substringAfterLast(":").toIntOrNull()
    else
        locationString to null

    // Null when the file is not found, and with a line number the file is wrapped so that
    // navigation lands on that line.
    return settings.getProjectPsiFile(filePath)?.let {
        if (line == null) listOf(it) else listOf(FileLineNavigationElement(it, filePath, line))
    }
}
