/*
 * Registers the model-creation action with fixed defaults and drives it from a dialog. Both entry
 * points open NewModelGenerationDialog and stop if it returns no result. Otherwise they pass the
 * returned dto to NewModelCodeGenerator together with these settings. That generator then runs
 * against the project.
 */
package com.selvotec.plugin.generation.newModel

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.newModel.ui.NewModelGenerationDialog

/**
 * New models default to Eloquent's model class as their base, with an empty namespace and class
 * suffix and a fixed template name.
 */
class ModelGenerationSettings : ClassCodeGenerationSettings(
    id = "createModel",
    title = "Create Model",
    defaultNamespace = "",
    defaultBaseClass = EloquentSpecificClasses.eloquentModelClass.presentableFqn,
    classSuffix = "",
    templateName = "Laravel Ideal Generated Code",
) {
    /**
     * Supplies a template-based generator for a given class name; run and runWithDirectory do not
     * call it and build a NewModelCodeGenerator themselves.
     */
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings): FileTemplateCodeGenerator {
        return FileTemplateCodeGenerator(generationClassName, this, settings)
    }

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        // A null dialog result ends the action with nothing generated.
        val dto = NewModelGenerationDialog(settings, this, file).result ?: return
        NewModelCodeGenerator(settings, dto, DefaultGenerationSettingsWrapper(this, settings)).run(settings.project, this)
    }

    override fun runWithDirectory(settings: LaravelIdeaSettings, directory: VirtualFile) {
        // Same flow as run, except the dialog gets the directory as providedDirectory instead of a
        // file.
        val dto = NewModelGenerationDialog(settings, this, providedDirectory = directory).result ?: return
        NewModelCodeGenerator(settings, dto, DefaultGenerationSettingsWrapper(this, settings)).run(settings.project, this)
    }
}
