/*
 * Creates a Livewire Volt component as a Blade view file and opens it in the editor. The target
 * root comes from the options on the class name. The template supplies the file body, and the
 * template's factory writes the file under that root.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.classFactories.ViewFileName
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class LivewireVoltCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {

    private val fileTemplate =
        ClassFileTemplate(
            generationClassName,
            generationSettings,
            settings,
            ViewFileName(settings),
        )

    override fun generateCode() {
        // A missing or null root option stops generation with CodeGenerationFailed before any file
        // is created.
        val root = generationClassName.options["createLivewireVoltComponent.root"] as String? ?: throw CodeGenerationFailed("No Component Root")
        val code = fileTemplate.getTemplateCode(mapOf())
        // The view file is named after the class name and placed relative to the chosen root
        // directory.
        val viewPsiFile = fileTemplate.factory.createViewFile(
            generationClassName.className,
            code,
            LaravelRootDirectoryProvider(settings, root),
        )
        // The file is opened only after creation succeeds, because any earlier failure throws
        // first.
        fileTemplate.factory.openFileInEditor(viewPsiFile)
    }
}
