/*
 * Defines the shared base for a kind of code generation, holding its per-id settings and driving a
 * generation run. Each stored option is keyed by the id plus a suffix, and its default comes from
 * the constructor values. A run opens CodeGenerationDialog and stops if it yields no class name.
 * Otherwise it hands runSmartAndThenUi one step that builds the subclass's CodeGenerator and a
 * second step that runs it. getSettingsEditor builds the form for these same options, and
 * getOptionById and the pair helpers read the generation options.
 */
package com.selvotec.plugin.generation.models.settings

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.GenerationBaseClassContainerEditor
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.GenerationDirectoryContainerEditor
import com.selvotec.plugin.extension.ui.settingsEditors.codeGeneration.GenerationTemplateContainerEditor
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.options.BooleanOption
import com.selvotec.plugin.generation.models.settings.options.StringOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.generation.nameFields.TextNameField
import com.selvotec.plugin.generation.ui.CodeGenerationDialog
import com.selvotec.plugin.generation.ui.ModuleChooseComponent
import com.selvotec.plugin.generation.ui.StandardModuleChooseComponent
import com.selvotec.plugin.generation.ui.codeGenerationOptions.CodeGenerationOptionsProvider
import com.selvotec.plugin.generation.ui.codeGenerationOptions.DefaultCodeGenerationOptionsProvider
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ValueValidator
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor

/**
 * Constructor values without val (namespace, base class, directory) are used only as defaults for
 * the options below; sorting and toString both use title.
 */
abstract class CodeGenerationSettings(
    val id: String = "",
    val title: String = "",
    defaultNamespace: String = "",
    defaultBaseClass: String = "",
    val templateName: String = "",
    defaultDirectory: String = "",
    private val defaultInModules: Boolean = true,
    val options: List<CodeGenerationOption> = listOf(),
    private val defaultAvailableInTheNewMenu: Boolean = false,
) : GenerationAction(), Comparable<CodeGenerationSettings> {
    /**
     * Both paths start from the same default directory and namespace but store under different key
     * suffixes, so the in-module location can be set apart from the root one.
     */
    val rootPath = CodeGenerationPath(
        id,
        defaultDirectory,
        defaultNamespace,
        ":directory",
        ":namespace"
    )
    val inModulePath = CodeGenerationPath(
        id,
        defaultDirectory,
        defaultNamespace,
        ":inModuleDirectory",
        ":inModuleNamespace"
    )
    val baseClass = StringOption(id, ":baseClass") { defaultBaseClass }
    /**
     * Defaults to true only when the constructor flag is true and the module system also returns
     * true for this id.
     */
    val inModules = BooleanOption(id, ":inModules") { defaultInModules && it.moduleSystem.getInModulesDefaultValue(id) }
    val availableInTheNewMenu = BooleanOption(id, ":inTheNewMenu") { defaultAvailableInTheNewMenu }

    abstract fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): CodeGenerator

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        // A null dialog result ends the action with nothing generated.
        val result = CodeGenerationDialog(settings, this, file).result ?: return
        run(settings, result)
    }

    fun run(settings: LaravelIdeaSettings, generationClassName: GenerationClassName) {
        // The first lambda builds the generator; its result arrives as it in the second lambda,
        // which runs it with the project and this settings object.
        runSmartAndThenUi(settings, {
            getCodeGenerator(generationClassName, settings)
        }) {
            it.run(settings.project, this)
        }
    }

    open fun runWithDirectory(settings: LaravelIdeaSettings, directory: VirtualFile) {
        // Passes the directory both as the opened file and as providedDirectory.
        val result = CodeGenerationDialog(settings, this, directory, providedDirectory = directory).result ?: return
        run(settings, result)
    }

    open fun getNameField(settings: LaravelIdeaSettings): NameField = TextNameField(settings.project, getValidator(), getCompletionProvider(settings))

    abstract fun getCompletionProvider(settings: LaravelIdeaSettings): DirectoryBasedCompletionProvider

    abstract fun getValidator(): ValueValidator

    abstract fun getNameLabel(settings: LaravelIdeaSettings): String

    open fun editable(settings: LaravelIdeaSettings) = true

    open fun getOptionsProvider(settings: LaravelIdeaSettings): CodeGenerationOptionsProvider = DefaultCodeGenerationOptionsProvider()

    /**
     * Form order is the new-menu checkbox, template, base class, root path, then subclass editors,
     * then the module section if it is shown.
     */
    open fun getSettingsEditor(settings: LaravelIdeaSettings): FormContainer {
        val container = createFormContainer(120)
        container.add(
            BooleanContainerEditor(
                "Show in the \"New File\" menu",
                { availableInTheNewMenu.get(settings) },
                { availableInTheNewMenu.set(settings, it) },
                true
            ),
            GenerationTemplateContainerEditor(this),
            GenerationBaseClassContainerEditor(settings, this),
            getPathEditor(settings, rootPath),
        )
        // Subclass editors go after the root path and before the module section.
        addAdditionalEditors(settings, container)
        if (settings.moduleSystem.showModulesOption()) {
            // Added only when the module system reports that the modules option should be shown;
            // the in-module path editor sits under its own separator, grouped with the checkbox.
            container.add(
                ConditionalEditor(BooleanContainerEditor("Available in modules",
                    { inModules.get(settings) },
                    { inModules.set(settings, it) }),
                    listOf(
                        TitleSeparatorContainerEditor("Inside module path"),
                        getPathEditor(settings, inModulePath),
                    ))
            )
        }
        return container
    }

    open fun getModuleChooseComponent(settings: LaravelIdeaSettings, openedFromFile: VirtualFile?): ModuleChooseComponent {
        return StandardModuleChooseComponent(settings, this, openedFromFile)
    }

    protected open fun getPathEditor(settings: LaravelIdeaSettings, path: CodeGenerationPath): ContainerEditor = GenerationDirectoryContainerEditor(settings, this, path)

    protected open fun addAdditionalEditors(settings: LaravelIdeaSettings, container: FormContainer) {}

    /**
     * Only the exact name "Root App module" selects rootPath; any other name, including an empty
     * one, selects inModulePath.
     */
    fun getPath(moduleName: String): CodeGenerationPath = if (moduleName == "Root App module") rootPath else inModulePath

    /**
     * Plain String.compareTo, so ordering is case-sensitive: "Zed" sorts before "apple".
     */
    override fun compareTo(other: CodeGenerationSettings) = title.compareTo(other.title)

    open fun getFallbackBaseClass(): String? = null

    override fun toString() = title

    // options
    fun getOptionById(optionId: String): CodeGenerationOption? = options.firstOrNull { it.id == optionId }

    /**
     * Falls back to defaultValue when no option has this id or its current value is null; for an
     * unknown id "x" with default "y" the result is ("x", "y").
     */
    fun getDefaultOptionPair(id: String, settings: LaravelIdeaSettings, defaultValue: String): Pair<String, String> {
        val option = getOptionById(id)?.getCurrentValue(settings) ?: defaultValue
        return id to option
    }

    /**
     * Same lookup with an empty string as the fallback.
     */
    fun getBooleanOptionPair(id: String, settings: LaravelIdeaSettings) = getDefaultOptionPair(id, settings, "")
}
