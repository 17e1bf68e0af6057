/*
 * Runs the helper-code generators in two phases: generate builds results from the project and
 * settings, and write passes each result to the matching writer. Macro, facade and dispatch output
 * follow the personal helper-code flags, models are generated on every call, and Dusk output is
 * produced only when that package is enabled. A skipped part becomes an empty macro map or null,
 * and write passes it on unchanged. The macro, facade and dispatch generators are fields shared by
 * both phases, while the model writer and the Dusk generator are built anew on each call.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.dispatch.DispatchHelperCodeGenerator
import com.selvotec.plugin.helperCodeGeneration.eloquent.ModelsGenerationResult
import com.selvotec.plugin.helperCodeGeneration.eloquent.ModelsHelperCodeGenerator
import com.selvotec.plugin.helperCodeGeneration.eloquent.ModelsHelperWriter
import com.selvotec.plugin.helperCodeGeneration.facades.FacadesHelperCodeGenerator
import com.selvotec.plugin.helperCodeGeneration.macro.MacroHelperCodeGenerator
import com.selvotec.plugin.packages.isPackageEnabled
import com.selvotec.plugin.packages.dusk.DuskHelperCodeGenerator
import com.selvotec.plugin.packages.dusk.DuskPackage

class HelperCodeGenerator (
    private val settings: LaravelIdeaSettings,
    private val generationDto: HelperCodeGenerationDto,
) {

    /**
     * Holds the output of one generate run; each nullable field is null when its part was skipped.
     */
    class GenerationResult(
        val macroResult: MacroHelperCodeGenerator.GenerationResult,
        val facadesResult: FacadesHelperCodeGenerator.GenerationResult?,
        val dispatchResult: DispatchHelperCodeGenerator.GenerationResult?,
        val modelsResult: ModelsGenerationResult,
        val duskResult: DuskHelperCodeGenerator.GenerationResult?,
    )

    private val macroGenerator = MacroHelperCodeGenerator(settings)
    private val facadesGenerator = FacadesHelperCodeGenerator(settings)
    private val dispatchGenerator = DispatchHelperCodeGenerator(settings)

    fun generate(reporter: ProgressTextReporter): GenerationResult {

        val helperCode = settings.personalSettings().helperCode



        val macroResult = if(helperCode.generateMacro) {
            macroGenerator.generate(reporter)
        } else {
            // Macro output is never null: a skipped macro part still yields a result, holding an
            // empty map.
            MacroHelperCodeGenerator.GenerationResult(mapOf())
        }

        val facadesResult = if(helperCode.generateFacades) {
            facadesGenerator.generate(reporter)
        } else {
            null
        }

        val dispathResult = if(helperCode.generateDispatches) {
            dispatchGenerator.generate(reporter)
        } else {
            null
        }

        /**
         * Models have no flag of their own, so the tables are fetched and models generated on
         * every call, using the same reporter.
         */
        val modelsResult = ModelsHelperCodeGenerator.generate(
            reporter,
            settings,
            generationDto.fetcher.getTables(reporter)
        )

        val duskResult = if(settings.isPackageEnabled(DuskPackage::class.java)) {
            DuskHelperCodeGenerator(settings).generate(reporter)
        } else {
            null
        }

        return GenerationResult(
            macroResult,
            facadesResult,
            dispathResult,
            modelsResult,
            duskResult,
        )
    }

    /**
     * Calls every writer in a fixed order and passes null parts straight through instead of
     * skipping them.
     */
    fun write(result: GenerationResult) {

        macroGenerator.write(result.macroResult)
        facadesGenerator.write(result.facadesResult)
        dispatchGenerator.write(result.dispatchResult)
        ModelsHelperWriter(settings).write(result.modelsResult)
        DuskHelperCodeGenerator(settings).write(result.duskResult)
    }
}
