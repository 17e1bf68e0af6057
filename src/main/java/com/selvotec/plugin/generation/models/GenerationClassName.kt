/*
 * Describes a class to generate: its name, target module, string-valued options and an optional
 * fixed directory. Instances are immutable, and the clone methods return altered copies. Options
 * hold booleans as "1" alongside other values such as an Eloquent class name. The directory, the
 * full FQN and the Eloquent info are resolved against the plugin settings.
 */
package com.selvotec.plugin.generation.models

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.DirectoryProvider
import com.selvotec.plugin.extension.settings.directories.StaticDirectoryProvider
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

data class GenerationClassName(
    val className: String = "",
    val moduleName: String = "",
    val options: Map<String, String> = mapOf(), // All options must be presented here
    val providedDirectory: VirtualFile? = null
) {
    fun getOptionValue(id: String): Boolean {
        // An unknown id fails generation instead of defaulting, because every option is expected
        // in the map. Any value other than "1" reads as false.
        val value = options[id] ?: throw CodeGenerationFailed("Invalid option id")

        return value == "1"
    }

    fun getOptionValue(id: String, default: Boolean): Boolean {
        val value = options[id] ?: return default

        return value == "1"
    }

    fun cloneWithNewClassName(newClassName: String): GenerationClassName {
        return GenerationClassName(
            newClassName,
            this.moduleName,
            this.options,
            this.providedDirectory
        )
    }

    /**
     * Only the entry whose key equals optionId is replaced. An unknown optionId leaves options
     * unchanged, because mapValues adds no keys.
     */
    @Suppress("UNCHECKED_CAST")
    fun cloneWithNewOptionValue(optionId: String, newValue: String?): GenerationClassName {
        return GenerationClassName(
            this.className,
            this.moduleName,
            this.options.mapValues { if (it.key == optionId) newValue else it.value } as Map<String, String>,
            this.providedDirectory
        )
    }

    fun getDirectoryProvider(
        settings: LaravelIdeaSettings,
        generationSettings: CodeGenerationSettings
    ): DirectoryProvider {
        return when {
            // An explicit directory overrides the module system's directory lookup.
            providedDirectory != null ->
                StaticDirectoryProvider(settings, providedDirectory)

            else ->
                settings.moduleSystem.getDirectoryProvider(this.moduleName, generationSettings)
        }
    }

    fun getFullClassFqn(settings: LaravelIdeaSettings, generationSettings: CodeGenerationSettings): Fqn {
        val namespace = settings.moduleSystem.getFullGenerationNamespace(generationSettings, this)

        // Only the class-name part of className is kept, and it is joined onto the namespace from
        // the module system.
        val className = Fqn(this.className.getClassNameFromFqn().getNormalizedNamespace())

        return namespace + className
    }

    fun getEloquentInfo(settings: LaravelIdeaSettings, optionId: String): EloquentInfo? {
        val eloquentClassFqn = options[optionId] ?: throw CodeGenerationFailed("Eloquent class name does not exist")

        // An empty option means no model was chosen and yields null, while a non-Eloquent value
        // fails generation.
        if (eloquentClassFqn.isEmpty()) return null

        return eloquentClassFqn.eloquentInfo(settings.project) ?: throw CodeGenerationFailed("This is not an Eloquent class")
    }
}
