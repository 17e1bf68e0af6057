/*
 * Holds project-level helper code options shared by generation: ignore file and facade alias
 * toggles, date and decimal handling, nullable defaults and table prefixes.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.toSetByDelimiter

@FixedClass
class LaravelHelperCodeCommonSettings {

    var addIgnoreFile = true

    var addFacadeAliases = true
    var useProvidedDateClass = false
    var decimalAsString = false

    var dateClass: String = ""


    var tablePrefixes: String = ""

    var makeFieldsNullableByDefault: Boolean = false

    /**
     * Built again from tablePrefixes on each access, so it always matches the current string.
     */
    val tablePrefixSet: Set<String>
        get() = tablePrefixes.toSetByDelimiter()

    // moves the table prefixes out of the personal helper code settings
    fun afterProjectOpen(settings: LaravelIdeaSettings) {
        // An empty personal value leaves the shared prefixes untouched; otherwise the personal
        // copy is cleared so the move happens only once.
        if (settings.personalSettings().helperCode.tablePrefixes.isEmpty()) return
        tablePrefixes = settings.personalSettings().helperCode.tablePrefixes
        settings.personalSettings().helperCode.tablePrefixes = ""
    }
}
