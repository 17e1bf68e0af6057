/*
 * Sorts code generation settings by title in the titles' natural order, via compareValues.
 */
package com.selvotec.plugin.generation

import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class CodeGenerationTitleOrder : Comparator<CodeGenerationSettings> {
    override fun compare(a: CodeGenerationSettings, b: CodeGenerationSettings): Int =
        compareValues(a.title, b.title)
}
