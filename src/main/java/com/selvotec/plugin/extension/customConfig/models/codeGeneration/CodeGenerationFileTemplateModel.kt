/*
 * Holds a template file location, a fallback location and a set of text replacements. register
 * resolves both paths through the context. getCode then loads the first one found as a project
 * file and substitutes the parameters. If register never ran, both paths are null and getCode
 * returns null.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.selvotec.plugin.common.templates.Template
import com.selvotec.plugin.common.virtualFiles.getFullText
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.io.IOException

class CodeGenerationFileTemplateModel : DynamicConfigRegistrar {
    var type: String = "stub"
    var path: String = ""
    private var parsedPath: String? = null
    var fallbackPath: String = ""
    private var parsedFallbackPath: String? = null
    var parameters: Map<String, String> = mapOf()


    override fun register(context: RegistrarContext) {
        parsedPath = context.calculatePath(path)
        parsedFallbackPath = context.calculatePath(fallbackPath)
    }

    fun getCode(settings: LaravelIdeaSettings, templateParameters: Map<String, String>): String? {
        // The fallback is used only when the primary path is unresolved or no project file is
        // found for it. If neither gives a file, the result is null.
        val file = (parsedPath?.let(settings::getProjectFile) ?: parsedFallbackPath?.let(settings::getProjectFile)) ?: return null

        var fileText = try {
            file.getFullText()
        } catch (e: IOException) {
            // A read failure gives the same null as a missing file.
            return null
        }

        // each parameter key in the file is replaced with its rendered template
        for ((key, value) in parameters) {
            // Each replacement works on the already replaced text in map order. A rendered value
            // that contains a later key is replaced again.
            fileText = fileText.replace(key, Template(value).getText(templateParameters))
        }

        return fileText
    }

}
