/*
 * Generates a Livewire class component, optionally with a separate Blade view. Unless the inline
 * option is set, it first creates and opens the view file, then asks the project view index for
 * that file's view name. That name is stored in the view option of a cloned GenerationClassName,
 * which renders the class template along with the INLINE parameter.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileFactory
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class LivewireComponentCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {
    override fun generateCode() {
        // The class name and the view tag name are both derived from the single name the user
        // typed.
        val className = getBladeClassNameFromTag(generationClassName.className)
        val viewName = getBladeTagNameFromClass(generationClassName.className)
        val inline = generationClassName.getOptionValue("createLivewireComponent.inline")
        var templateViewName: String? = null

        if (!inline) {
            // The view name base falls back to "livewire." when no base is set; for a tag name
            // "counter" the view becomes "livewire.counter".
            val viewNameBase = generationClassName.options["createLivewireComponent.view"] ?: "livewire."
            val viewNameString = "$viewNameBase$viewName"
            val bladeFile = ClassFileFactory(generationClassName, generationSettings, settings).createViewFileAndOpen(viewNameString, "<div>\n    \n</div>").virtualFile
            // The stored view name is read back from the created file, not taken from
            // viewNameString; the !! throws if the created file has no virtual file.
            templateViewName = settings.moduleSystem.projectViews.getViewName(bladeFile!!)
        }

        // INLINE is set to "1" only for inline components; otherwise the map is empty.
        val templateParameters = buildMap {
            if (inline) this["INLINE"] = "1"
        }

        // The view option is overwritten with the resolved name, or with an empty string when
        // inline, so the template never sees the raw base.
        val classFileTemplate = ClassFileTemplate(
            generationClassName.cloneWithNewClassName(className).cloneWithNewOptionValue(
                "createLivewireComponent.view", templateViewName ?: ""
            ), generationSettings, settings
        )
        classFileTemplate.generateClassCode(templateParameters)
    }
}
