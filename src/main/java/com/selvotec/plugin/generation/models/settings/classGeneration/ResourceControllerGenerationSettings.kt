/*
 * Configures the action that generates a resource controller class, with a fixed id, title,
 * namespace under Http\Controllers, the "Controller" suffix and a named template. The base class
 * is built by appending "\Http\Controllers\Controller" to the presentable name of the application
 * namespace passed in. It offers two options: an "API only" checkbox that starts unchecked, and an
 * optional Eloquent class for route binding. getCodeGenerator hands generation to
 * ResourceControllerCodeGenerator. addAdditionalEditors adds a plural-name toggle to the settings
 * form.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.ResourceControllerCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

@Suppress("DialogTitleCapitalization")
class ResourceControllerGenerationSettings(appNamespaceFqn: Fqn) :
    ClassCodeGenerationSettings(
        id = "createResourceController",
        title = "Create Resource Controller",
        defaultNamespace = "Http\\Controllers",
        defaultBaseClass = appNamespaceFqn.presentableFqn + "\\Http\\Controllers\\Controller",
        classSuffix = "Controller",
        templateName = "Laravel Ideal Resource Controller",
        options = listOf(
            CheckboxOption(
                "createResourceController.apiOnly",
                "API only",
                "API_ONLY",
                false
            ),
            EloquentClassOption("createResourceController.class", "Route bind class(optional)", true)
        )
    ) {

    /**
     * Returns the resource-controller generator instead of a generic one, passing this settings
     * object along with the target class name and the plugin settings.
     */
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): ResourceControllerCodeGenerator =
        ResourceControllerCodeGenerator(generationClassName, this, settings)

    override fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {
        // Calling super first places any inherited editors ahead of the plural toggle in the form.
        super.addAdditionalEditors(settings, container)
        // The getter and setter lambdas read and write
        // settings.codeGeneration.pluralControllerName directly, so flipping the toggle changes
        // the plugin settings object passed in, not a copy held here.
        container.add(BooleanContainerEditor(
            "Use plural model name by default",
            { settings.codeGeneration.pluralControllerName },
            { settings.codeGeneration.pluralControllerName = it },
            true
        ))
    }
}
