/*
 * Adds class-suffix handling to code-generation settings for generators that produce a PHP class.
 * The suffix is stored per generator in the settings' generationStringSettings under the generator
 * id plus ":classSuffix". It is read back through getClassSuffix, which falls back to the
 * constructor's classSuffix. The name field, label, completion provider and suffix editor each
 * read the suffix when they are built. A change made through changeClassSuffix therefore shows up
 * the next time the form is built.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.GenerationClassSuffixContainerEditor
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.GenerationNamespaceOrDirectoryContainerEditor
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationPath
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.nameFields.ClassNameWithSuffixField
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.completion.NewClassCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ClassFqnValidator
import com.selvotec.plugin.generation.ui.validators.ValueValidator
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

abstract class ClassCodeGenerationSettings(
    id: String,
    title: String,
    defaultNamespace: String,
    defaultBaseClass: String,
    private val classSuffix: String,
    templateName: String,
    defaultDirectory: String = "",
    options: List<CodeGenerationOption> = emptyList(),
    availableInTheNewMenu: Boolean = false,
    inModules: Boolean = true
) : CodeGenerationSettings(
    id, title, defaultNamespace, defaultBaseClass, templateName, defaultDirectory, inModules, options, availableInTheNewMenu
) {

    fun getClassSuffix(settings: LaravelIdeaSettings): String {
        // The key is the generator id with classSuffixName appended, for example
        // "createMailable:classSuffix". The constructor suffix is passed as the second argument,
        // which serves as the default value.
        return settings.codeGeneration.getGenerationStringValue(id + classSuffixName, classSuffix)
    }

    override fun getNameField(settings: LaravelIdeaSettings): NameField {
        // When auto-fill is off, the parent's name field is used, so the suffix is not added for
        // the user.
        if (!settings.codeGeneration.autoFillClassSuffixes) {
            return super.getNameField(settings)
        }

        return ClassNameWithSuffixField(settings.project, this)
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        val namespace = rootPath.namespace.get(settings)
        val classSuffix = getClassSuffix(settings)

        return when {
            // For example, suffix "Command" and namespace "Console\Commands" give "Command class
            // name (inside Console\Commands):". A user can store an empty suffix through
            // changeClassSuffix, which moves the label into the later branches, down to "Class
            // name:".
            classSuffix.isNotEmpty() && namespace.isNotEmpty() -> "$classSuffix class name (inside $namespace):"
            classSuffix.isNotEmpty() -> "$classSuffix class name:"
            namespace.isNotEmpty() -> "Class name (inside $namespace):"
            else -> "Class name:"
        }
    }

    /**
     * The provider gets the suffix as it stands now, so completion follows a stored override
     * rather than the constructor default.
     */
    override fun getCompletionProvider(settings: LaravelIdeaSettings): DirectoryBasedCompletionProvider =
        NewClassCompletionProvider(getClassSuffix(settings))

    override fun getValidator(): ValueValidator = ClassFqnValidator.INSTANCE

    /**
     * Subclasses that override this must call super, or the suffix editor is dropped from the
     * form.
     */
    override fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {
        container.add(GenerationClassSuffixContainerEditor(settings, this))
    }

    override fun getPathEditor(settings: LaravelIdeaSettings, path: CodeGenerationPath): ContainerEditor {
        return GenerationNamespaceOrDirectoryContainerEditor(settings, this, path)
    }

    open fun changeClassSuffix(settings: LaravelIdeaSettings, newSuffix: String) {
        // This writes under the same key that getClassSuffix reads, so the new value replaces the
        // constructor default from then on.
        settings.codeGeneration.generationStringSettings[id + classSuffixName] = newSuffix
    }

    companion object {
        /**
         * It is appended to each generator's id, so every generator keeps its own suffix entry.
         */
        const val classSuffixName = ":classSuffix"
    }
}
