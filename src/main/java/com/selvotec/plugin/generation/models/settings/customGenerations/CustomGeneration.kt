/*
 * Holds a user-defined generation as a mutable data class whose id defaults to a random UUID,
 * together with a list of custom parameters. createGeneration turns the current field values into
 * an anonymous ClassCodeGenerationSettings. Each parameter becomes an option, and parameters that
 * yield no option are dropped. A suffix change made through that object is written back into this
 * definition. createCopy gives the copy its own parameter list, so editing one definition's
 * parameters leaves the other's untouched.
 */
package com.selvotec.plugin.generation.models.settings.customGenerations

import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.lorlalin.plugin_pack.Copyable
import java.util.UUID

@FixedClass
data class CustomGeneration(
    var id: String = UUID.randomUUID().toString(),
    var title: String = "",
    var namespace: String = "",
    var baseClass: String = "",
    var templateName: String = "",
    var directory: String = "",
    var inModules: Boolean = true,
    var classSuffix: String = "",
    var parameters: MutableList<CustomParameter> = mutableListOf()
) : Copyable<CustomGeneration> {

    /**
     * Field values are read at call time into a new settings object; the positional true sits in
     * the slot that StandardClassCodeGenerationSettings fills with availableInTheNewMenu.
     */
    fun createGeneration(): CodeGenerationSettings = object : ClassCodeGenerationSettings(
        id,
        title,
        namespace,
        baseClass,
        classSuffix,
        templateName,
        directory,
        parameters.mapNotNull { it.createOption() },
        true,
        inModules = inModules
    ) {
        override fun getCodeGenerator(
            generationClassName: GenerationClassName,
            settings: LaravelIdeaSettings
        ): FileTemplateCodeGenerator {
            // Custom generations always use the plain template generator, with no per-kind
            // factory.
            return FileTemplateCodeGenerator(generationClassName, this, settings)
        }

        override fun changeClassSuffix(settings: LaravelIdeaSettings, newSuffix: String) {
            // Writes the new suffix back into the enclosing CustomGeneration before delegating, so
            // the stored definition keeps the suffix chosen through the generated settings.
            this@CustomGeneration.classSuffix = newSuffix
            super.changeClassSuffix(settings, newSuffix)
        }
    }

    /**
     * The string form is only the title; the id and the other fields are left out.
     */
    override fun toString(): String {
        return title
    }

    override fun createCopy(): CustomGeneration {
        // The data-class copy() is shallow and would share the parameters list. Replacing that
        // list with one of copied parameters keeps edits on the copy from reaching the original.
        return copy().apply {
            parameters = this@CustomGeneration.parameters.map { it.copy() }.toMutableList()
        }
    }
}
