/*
 * Builds the PHP helper code that registers facade aliases, then writes it or removes the helper
 * file. generate returns null when facade aliases are switched off or there is no root directory,
 * and write treats null as a request to delete "_ide_helper_facades.php". Facade metadata is
 * refreshed before the aliases are read, so the code reflects the current state.
 */
package com.selvotec.plugin.helperCodeGeneration.facades

import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeWriter
import com.selvotec.plugin.helperCodeGeneration.hash.Hash

class FacadesHelperCodeGenerator(private val settings: LaravelIdeaSettings) {
    data class GenerationResult(val code: String)

    fun generate(reporter: ProgressTextReporter): GenerationResult? {
        if (!settings.helperCode.addFacadeAliases) {
            return null
        }
        settings.rootPsiDirectory ?: return null

        reporter.updateText("Fetching facades and aliases")
        settings.facades.updateMetadata()

        return GenerationResult(getAliasesCode())
    }

    /**
     * A null result deletes the file rather than writing empty code. The hash defaults to SHA-256,
     * or null if that algorithm is unavailable.
     */
    fun write(generationResult: GenerationResult?, hash: Hash? = Hash.createDefaultHash()) {
        val writer = HelperCodeWriter(settings, hash)
        if (generationResult != null) {
            writer.write("_ide_helper_facades.php", generationResult.code)
        } else {
            writer.deleteIfExists("_ide_helper_facades.php")
        }
    }

    /**
     * Entries are sorted by key, so the output is stable whatever order the map has. An entry A→B
     * emits "class_alias(B::class, A::class);", and an empty map gives "" with no namespace block.
     */
    private fun getAliasesCode(): String {
        val aliases = settings.facades.aliases
        if (aliases.isEmpty()) {
            return ""
        }
        return """
namespace {
${aliases.entries.sortedBy { it.key }.joinToString("\n") {"    class_alias(${it.value}::class, ${it.key}::class);"}}
}
"""
    }
}
