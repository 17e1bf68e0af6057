/*
 * Describes one code generation command with its input rules, parameters and files. register first
 * registers every file, which resolves their template paths. It then adds settings built from the
 * first file only.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class CodeGenerationModel : DynamicConfigRegistrar {
    var id: String = ""
    var name: String = ""
    /**
     * With this default and an empty regex, input is checked as a fully qualified class name.
     */
    var inputFilter: String = FILTER_CLASS_NAME_WITH_NAMESPACE
    var regex: String = ""
    var classSuffix: String = ""
    var parameters: List<CodeGenerationParameterModel> = listOf()
    var files: List<CodeGenerationFileModel> = listOf()

    override fun register(context: RegistrarContext) {
        register(files, context)
        // When files is empty, createGeneration returns null and nothing is added.
        context.dynamicConfig.codeGenerations.add(createGeneration() ?: return)
    }

    private fun createGeneration(): CodeGenerationSettings? {
        val file = files.firstOrNull() ?: return null

        return file.createCodeGenerationSettings(this)
    }

    companion object {
        const val FILTER_CLASS_NAME_WITH_NAMESPACE: String = "classNameWithNamespace"
        const val FILTER_CLASS_NAME: String = "className"
        const val FILTER_MIGRATION: String = "migration"

    }
}
