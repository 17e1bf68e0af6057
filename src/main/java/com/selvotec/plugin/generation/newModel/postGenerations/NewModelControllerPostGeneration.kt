/*
 * Builds a REST-style PHP controller class for a new model and writes it as a file.
 * `getClassFileTemplate` resolves the target class from the name the dto stores under this
 * generation's id and from the "createResourceController" settings. `generate` then nests a class
 * code object in a namespace code object. It may add the `AuthorizesRequests` trait, attaches the
 * five CRUD method builders and renders the namespace into the template's CODE variable.
 * `canGenerate` uses the same lookup, so a missing name or settings makes `generate` do nothing
 * and `canGenerate` answer yes.
 */
package com.selvotec.plugin.generation.newModel.postGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapperWithChanges
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.postGenerations.controller.ControllerDeleteMethod
import com.selvotec.plugin.generation.newModel.postGenerations.controller.ControllerIndexMethod
import com.selvotec.plugin.generation.newModel.postGenerations.controller.ControllerShowMethod
import com.selvotec.plugin.generation.newModel.postGenerations.controller.ControllerStoreMethod
import com.selvotec.plugin.generation.newModel.postGenerations.controller.ControllerUpdateMethod
import com.selvotec.plugin.generation.newModel.postGenerations.controller.NewModelControllerDto
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassTraits
import com.selvotec.plugin.helperCodeGeneration.methods.NamespaceCode
import com.selvotec.plugin.helperCodeGeneration.methods.ParentClassCode

class NewModelControllerPostGeneration(settings: LaravelIdeaSettings)
    : NewModelPostGeneration(settings, ID, "REST-API Controller", "\${MODEL_NAME}Controller")
{
    override fun generate(dto: NewModelDto) {
        // A null template means no class name or no settings, so `generate` returns without
        // creating anything or reporting an error.
        val classFileTemplate = getClassFileTemplate(dto) ?: return
        val controllerDto = NewModelControllerDto(settings, dto)

        // The namespace is the object rendered at the end, so the class and its methods reach the
        // output only through the objects passed to their constructors.
        val namespace = NamespaceCode(
            classFileTemplate.fullClassName.namespace
        )

        // `baseClass` can be null, as the safe call below shows, and it is handed to
        // `createFromPhpClass` unchanged.
        val baseClass = classFileTemplate.getBaseClass()
        val controllerClass = ClassCode(
            namespace,
            classFileTemplate.fullClassName.className,
            ParentClassCode.createFromPhpClass(baseClass)
        )

        // The trait is only needed when the base class doesn't already provide authorize()
        if (controllerDto.hasPolicy() && baseClass?.findMethodByName("authorize") == null) {
            // The result is discarded, so this runs only for its effect on `controllerClass`.
            ClassTraits(
                controllerClass,
                setOf("\\Illuminate\\Foundation\\Auth\\Access\\AuthorizesRequests")
            )
        }

        // These builders are also discarded after construction and must all run before
        // `getCodeAsString` renders the namespace below.
        ControllerIndexMethod(controllerClass, controllerDto)
        ControllerStoreMethod(controllerClass, controllerDto)
        ControllerShowMethod(controllerClass, controllerDto)
        ControllerUpdateMethod(controllerClass, controllerDto)
        ControllerDeleteMethod(controllerClass, controllerDto)

        // CODE is the only template variable supplied, and it holds the whole rendered namespace,
        // class and methods included.
        classFileTemplate.createFileWithoutProcessing(
            mapOf(
                "CODE" to namespace.getCodeAsString(settings.codeGeneration)
            )
        )
    }

    override fun canGenerate(dto: NewModelDto): CanGenerate {
        // When the lookup fails, `generate` would create nothing, so there is nothing to collide
        // with and the answer is yes. Only an existing target file gives a no.
        val classFileTemplate = getClassFileTemplate(dto) ?: return CanGenerate.yes()
        return if (classFileTemplate.canCreateFile()) CanGenerate.yes()
        else CanGenerate.no("Controller class already exists")
    }

    @Suppress("UnstableApiUsage")
    private fun getClassFileTemplate(dto: NewModelDto): ClassFileTemplate? {
        // The key is `this.id`, which is ID ("controller") as passed to the superclass.
        val className = dto.postGenerationClassNames[this.id] ?: return null

        val generationSettings = settings.getCodeGenerationSettings("createResourceController") ?: return null
        // The module name comes from the model's own class name, so the controller goes into the
        // model's module.
        val generationClassName = GenerationClassName(className, dto.className.moduleName)
        return ClassFileTemplate(
            generationClassName,
            GenerationSettingsWrapperWithChanges(
                generationSettings,
                settings,
                "Laravel Ideal Generated Code"
            ),
            settings
        )
    }

    companion object {
        const val ID = "controller"
    }
}
