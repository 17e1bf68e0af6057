/*
 * Generates the files of a custom config for one input class. It first collects the values entered
 * for the config's parameters under their template variable names, then renders each file model in
 * turn. For each file it builds a parameter map holding the input class name and FQN, the base
 * class name, the extends/implements clause and a USES import block, and lays the user variables
 * over it. That map fills both the file-name template and the code template. When a file's code
 * template is missing, an error notification is shown and only that file is skipped.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.templates.Template
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.FileNameGenerator
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.strings.decorateIfNotEmpty

class CustomConfigCodeGenerator(
    private val model: CodeGenerationModel,
    private val generationClassName: GenerationClassName,
    private val codeGenerationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    /**
     * Entered options are keyed by parameter id and re-keyed here by variable name; parameters
     * with no entered value or an empty variable are left out.
     */
    override fun generateCode() {
        val parameterVariables = mutableMapOf<String, String>()

        for (parameter in model.parameters) {
            val optionValue = generationClassName.options[parameter.id]

            if (optionValue != null) {
                if (parameter.variable.isNotEmpty()) {
                    parameterVariables[parameter.variable] = optionValue
                }
            }
        }

        // Files are handled from the last in the model to the first.
        for (file in model.files.reversed()) {
            processFile(file, parameterVariables)
        }
    }

    private fun processFile(file: CodeGenerationFileModel, parameterVariables: Map<String, String>) {
        val generationSettings = file.createCodeGenerationSettings(model)

        val uses = mutableSetOf<String>()

        // BASE_FQN and BASE_EXTENDS_STRING start empty, so templates get empty text when no base
        // class resolves.
        val parameters = mutableMapOf(
            "INPUT_CLASS" to generationClassName.className,
            "INPUT_FQN" to generationClassName.getFullClassFqn(settings, generationSettings).value,
            "BASE_FQN" to "",
            "BASE_EXTENDS_STRING" to "",
        )

        // When no base class resolves, baseClass is null, the empty defaults stay and no import is
        // added.
        val (baseClassFqn, baseClass) = getBaseFqn() ?: Pair("", null)

        if (baseClass != null) {
            uses.add(baseClassFqn.getNormalizedNamespaceWithoutFirstSlash())

            val baseClassName = baseClassFqn.getClassNameFromFqn()

            parameters["BASE_FQN"] = baseClassName
            // For a base named Foo this gives " implements Foo" for an interface or " extends Foo"
            // for a class, with the leading space included.
            parameters["BASE_EXTENDS_STRING"] =
                if (baseClass.isInterface) " implements ${baseClassName}" else " extends ${baseClassName}"
        }

        // Imports are sorted and each becomes a "use X;" line, newline-wrapped only when at least
        // one exists; with no base class the value is empty.
        parameters["USES"] = uses.sorted().joinToString("\n") { "use $it;" }.decorateIfNotEmpty("\n", "\n")

        // In map addition the right side wins, so a user variable with the same name as a built-in
        // key, such as INPUT_CLASS, replaces it.
        val finalParameters = parameters + parameterVariables

        // The file name itself is a template filled with the same parameters as the code
        val classFactory = ClassFileTemplate(generationClassName, generationSettings, settings, object :
            FileNameGenerator {
            override fun getFileName(className: String): String {
                return Template(file.name).getText(finalParameters)
            }
        })

        val code = file.template.getCode(settings, finalParameters)

        if (code == null) {
            showNotificationError(
                settings.project,
                "Failed to generate code",
                "Could not find template code in ${file.template.path}${file.template.fallbackPath.decorateIfNotEmpty(" (", ")")}"
            )

            return
        }

        classFactory.createFileAndOpenInEditor(code)
    }

    /**
     * Tries the configured base class first, then the fallback; a name is accepted only if the PHP
     * index finds a class for it, otherwise null is returned.
     */
    private fun getBaseFqn(): Pair<String, PhpClass?>? {
        val baseClassFromSettings = codeGenerationSettings.baseClass.get(settings)

        if (baseClassFromSettings.isNotEmpty()) {
            // If several classes share the FQN, the first one the index returns is used.
            val baseClassPhpClass = settings.phpIndex.getAnyByFQN(baseClassFromSettings).firstOrNull()

            if (baseClassPhpClass != null) {
                return Pair(baseClassFromSettings, baseClassPhpClass)
            }
        }

        val baseClassFromFallback = codeGenerationSettings.getFallbackBaseClass()

        if (baseClassFromFallback != null) {
            val baseClassPhpClass = settings.phpIndex.getAnyByFQN(baseClassFromFallback).firstOrNull()

            if (baseClassPhpClass != null) {
                return Pair(baseClassFromFallback, baseClassPhpClass)
            }
        }

        return null
    }
}
