/*
 * Generates a Blade component from template text, producing a view file, a PHP class, or both,
 * depending on the "createBladeComponent.type" option. The component variables first rewrite the
 * template text. For "Blade only" a @props header is added. For a class, the fields, constructor
 * and imports come from the same variables. The view file is created before the class, so the
 * class template can receive the view name that the module system resolves for the new file.
 */
package com.selvotec.plugin.blade.actions.extractComponent

import com.intellij.psi.codeStyle.CodeStyleManager
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileFactory
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.codeGenerators.ViewFileCodeGenerator
import com.selvotec.plugin.generation.helpers.ClassFieldsAndConstructorGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.AlwaysCorrectValidator
import com.selvotec.plugin.generation.ui.validators.ValueValidator

class BladeComponentCodeGeneration(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val variables: List<BladeComponentVariable>,
    private val openFile: Boolean
) {
    fun generateCode(templateText: String) {
        val className = getBladeClassNameFromTag(generationClassName.className)
        val viewName = getBladeTagNameFromClass(generationClassName.className)

        // A missing type aborts with CodeGenerationFailed before any file is created.
        val type = generationClassName.options["createBladeComponent.type"]
            ?: throw CodeGenerationFailed("There is no component type")
        // Each variable's rename is applied in turn, and each one receives the text the previous
        // variable produced.
        val replacedVariables = variables.fold(templateText) { text, it -> it.rename(text) }

        // "Class only" creates no view, and a view name the module system cannot resolve becomes
        // "". In both cases VIEW_NAME is empty.
        val templateViewName: String = when (type) {
            "Blade only" -> createViewFileAndOpenInEditor(
                viewName,
                generationClassName,
                getPropsVariables() + replacedVariables,
                generationSettings,
                settings
            )
            "Class and blade" -> createViewFileAndOpenInEditor(
                viewName,
                generationClassName,
                replacedVariables,
                generationSettings,
                settings
            )
            else -> ""
        } ?: ""
        // "Blade only" skips this block. Any type outside the three known values generates nothing
        // and raises no error.
        if (type == "Class only" || type == "Class and blade") {
            val templateType: String = when (type) {
                "Class only" -> "class"
                "Class and blade" -> "regular"
                else -> ""
            }

            val creator = ClassFileTemplate(
                generationClassName.cloneWithNewClassName(className),
                generationSettings,
                settings,
                openInEditor = openFile
            )
            // A variable type may need several imports, and duplicates across variables are
            // removed before they are added to the class.
            variables
                .flatMap { it.type.getTypesForUsages() }
                .distinct()
                .forEach { creator.usages.add(it) }
            // VIEW_TEXT carries the renamed template text even for "Class only", where no view
            // file exists.
            creator.generateClassCode(
                mutableMapOf(
                    "COMPONENT_TYPE" to templateType,
                    "VIEW_NAME" to templateViewName,
                    "VIEW_TEXT" to replacedVariables,
                    "VARIABLES" to generateVariablesCode(variables).trim()
                )
            )
        }
    }

    /**
     * Produces the field declarations followed by the constructor, built from each variable's
     * result name and type. An empty list yields an empty string.
     */
    private fun generateVariablesCode(variables: List<BladeComponentVariable>): String {
        if (variables.isEmpty()) return ""
        val codeGeneration = settings.codeGeneration
        val generator = ClassFieldsAndConstructorGenerator(codeGeneration,
            variables.map { ClassFieldsAndConstructorGenerator.Parameter(it.resultVariableName, it.type) }
        )
        return generator.fieldsCode + generator.constructorCode
    }

    /**
     * Resolves the target directory, creates the view file there with the given text, reformats
     * it, and opens it when requested. It returns the view name of the new file, which may be
     * null.
     */
    private fun createViewFileAndOpenInEditor(
        viewName: String,
        generationClassName: GenerationClassName,
        templateText: String,
        generationSettings: CodeGenerationSettings,
        settings: LaravelIdeaSettings

    ): String? {
        val moduleSystem = settings.moduleSystem
        val moduleName = generationClassName.moduleName
        val bladeComponentViewsDirectory = settings
            .state
            .bladeComponentViewsDirectory
        // Settings used only to resolve the target directory of the component view file
        val directory = moduleSystem.getDirectoryProvider(moduleName, object : CodeGenerationSettings(
            id = "createViewForBladeComponent",
            title = "Create View For Blade Component",
            templateName = "Laravel Ideal View",
            defaultDirectory = bladeComponentViewsDirectory,
        ) {
            override fun getCodeGenerator(
                generationClassName: GenerationClassName,
                settings: LaravelIdeaSettings
            ): CodeGenerator {
                return ViewFileCodeGenerator(generationClassName, this, settings)
            }

            override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider =
                EmptyDirectoryBasedCompletionProvider

            override fun getNameLabel(settings: LaravelIdeaSettings): String = "View name:"

            override fun getValidator(): ValueValidator = AlwaysCorrectValidator()
        })

        val fileFactory = ClassFileFactory(generationClassName, generationSettings, settings)
        val viewPsiFile = fileFactory.createViewFile(viewName, templateText, directory)

        // Reformatting happens before the file is opened or its view name is read.
        CodeStyleManager.getInstance(settings.project).reformat(viewPsiFile, false)
        if (openFile) {
            fileFactory.openFileInEditor(viewPsiFile)
        }
        return settings.moduleSystem.projectViews.getViewName(viewPsiFile.virtualFile)
    }

    private fun getPropsVariables(): String {
        if (variables.isEmpty()) return ""
        return "@props([\n" + variables.joinToString(",\n") { getVariablePropsLine(it) } + "\n])\n\n"
    }

    private fun getVariablePropsLine(variable: BladeComponentVariable): String {
        // The @var doc line is added only when the type is present, non-empty and non-primitive. A
        // null type makes both checks false and gives the plain line.
        return if (variable.type?.isEmpty == false && variable.type?.isPrimitive == false)
            "    /** @var ${variable.type!!.getBladePropsString()} */\n    '${variable.resultVariableName}'"
        else
            "    '${variable.resultVariableName}'"
    }
}
