/*
 * Builds a new model class from a dto and writes it. Each part in dto.parts edits the shared
 * in-memory class code. The file is then created and the before-model post generations run. Next
 * the file opens in the editor and the after-model post generations run. generatedFile is built
 * once in the constructor and shared by generateCode and canGenerate, and afterWriteAction can
 * refresh helper code.
 */
package com.selvotec.plugin.generation.newModel

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapper
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration

class NewModelCodeGenerator(
    private val settings: LaravelIdeaSettings,
    private val dto: NewModelDto,
    generationSettingsWrapper: GenerationSettingsWrapper,
) : CodeGenerator {
    /**
     * Holds the class code the parts mutate; it is built in the constructor so generateCode and
     * canGenerate work on the same file.
     */
    private val generatedFile = GeneratedClassFile(dto.className, generationSettingsWrapper, settings)

    override fun generateCode() {
        // Parts edit classCode before createFile is called, so their fields, methods and
        // attributes are in place when the file is created.
        for (part in dto.parts) {
            part.modifyModelClass(generatedFile.classCode, dto)
        }

        val modelFile = generatedFile.createFile()

        NewModelPostGeneration.getBeforeModelGenerations(settings).forEach {
            it.generate(dto)
        }

        // The editor opens only after every before-model step has finished and before any
        // after-model step starts.
        generatedFile.factory.openFileInEditor(modelFile)

        NewModelPostGeneration.getAfterModelGenerations(settings).forEach {
            it.generate(dto)
        }
    }

    fun canGenerate(): Boolean {
        return generatedFile.canCreateFile()
    }

    override fun afterWriteAction() {
        // Helper code is regenerated only when the new-model settings ask for it after generation.
        if (settings.codeGeneration.newModelSettings.generateHelperCodeAfter)
            HelperCodeGeneration().runSilentlyIfPossible(settings)
    }
}
