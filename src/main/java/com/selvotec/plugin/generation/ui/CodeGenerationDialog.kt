/*
 * Modal dialog that collects a class name, an optional module and generator-specific options, and
 * returns them as a GenerationClassName. The constructor first builds one field provider per
 * option, then calls init() so the panel layout can read those fields, and then calls changeModule
 * to push the current directory and module into the name field and providers. Each later module
 * change runs changeModule again. Validation checks the name field first and then every option
 * provider, stopping at the first error. Reading result shows the dialog and, on OK, assembles the
 * answer.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.codeGenerationOptions.CodeGenerationOptionsProvider
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.container.ContainerizedDialog
import com.lorlalin.plugin_pack.ui.createGroupLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class CodeGenerationDialog(
    val settings: LaravelIdeaSettings,
    val generationSettings: CodeGenerationSettings,
    openedFromFile: VirtualFile? = null,
    defaultName: String = "",
    defaultOptionValues: Map<String, String> = mapOf(),
    optionsProvider: CodeGenerationOptionsProvider = generationSettings.getOptionsProvider(settings),
    private val providedDirectory: VirtualFile? = null,
    private val moduleChoose: ModuleChooseComponent = generationSettings.getModuleChooseComponent(settings, openedFromFile),
) : PositionAndWidthBasedDialog(settings.project, "code_generation:${generationSettings.id}") {
    private val nameField = generationSettings.getNameField(settings)
    private val options = optionsProvider.getOptions(generationSettings)
    private val optionFieldProviders = mutableMapOf<String, FieldProvider>()
    /**
     * Holds labels only for options whose createLabel returned non-null.
     */
    private val optionFieldLabels = mutableMapOf<String, JComponent>()
    /**
     * A null component means the option gets no row in the layout, but it still contributes a
     * value to the result.
     */
    private val optionFields = mutableMapOf<String, JComponent?>()

    /**
     * The module selector appears only when no directory was passed in and the chooser reports it
     * is needed. As a getter, it is re-evaluated on each read.
     */
    private val showModules get() = providedDirectory == null && moduleChoose.needToShow()

    init {
        nameField.setName(defaultName)
        moduleChoose.addModuleChangeListener { changeModule() }

        val moduleName = moduleChoose.chosenModule
        for (option in options) {
            option.createLabel()?.let { optionFieldLabels[option.id] = it }
            // Each provider receives the option's default value and the module chosen at
            // construction time; later changes reach it through moduleChanged.
            val provider = option.getStringFieldProvider(settings, defaultOptionValues[option.id], moduleName)
            optionFieldProviders[option.id] = provider
            optionFields[option.id] = provider.createComponent(nameField)
        }

        // Must run after the maps are filled, because DialogWrapper's init builds the center
        // panel, which reads them.
        init()

        rootPane.minimumSize = Dimension(400, 100)
        // Gives the name field its base directory before first display. A provided directory
        // always overrides the module's directory.
        changeModule()
        pack()

        title = generationSettings.title
    }

    private fun changeModule() {
        val directory = providedDirectory ?: moduleChoose.getChosenDirectory()
        nameField.setBaseDirectory(directory)
        val moduleName = moduleChoose.chosenModule
        for (provider in optionFieldProviders.values) {
            provider.moduleChanged(moduleName)
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return nameField.componentToFocus
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        val layout = panel.createGroupLayout()

        val classnameLabel = JLabel(generationSettings.getNameLabel(settings))

        // A single leading-aligned parallel group stacks every component in one left-aligned
        // column. The vertical sequence below adds the same components in the same order.
        val horizontal = layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .let {
                    if (showModules)
                        it
                            .addComponent(moduleChoose.getLabel())
                            .addComponent(moduleChoose.getField())
                    else
                        it
                }
                .addComponent(classnameLabel)
                .addComponent(nameField.component)
                .also {
                    for (option in options) {
                        // Options without a component are skipped, and the label is added only
                        // when one exists.
                        optionFields[option.id]?.let { field ->
                            optionFieldLabels[option.id]?.let(it::addComponent)
                            it.addComponent(field)
                        }
                    }
                }
            )
        layout.setHorizontalGroup(horizontal)

        val vertical = layout.createSequentialGroup()
            .let {
                if (showModules) {
                    it.addComponent(moduleChoose.getLabel())
                        .addComponent(moduleChoose.getField())
                } else it
            }
            .addComponent(classnameLabel)
            .addComponent(nameField.component)
            .also {
                for (option in options) {
                    optionFields[option.id]?.let { field ->
                        optionFieldLabels[option.id]?.let(it::addComponent)
                        it.addComponent(field)
                    }
                }
            }
        layout.setVerticalGroup(vertical)
        // Hidden components take no space in the layout.
        layout.honorsVisibility = true

        return panel
    }

    override fun doValidate(): ValidationInfo? {
        // Returns the first failure found, so later fields are reported only after earlier ones
        // pass.
        nameField.validate()?.let { return it }
        for (provider in optionFieldProviders.values) {
            provider.validate()?.let { return it }
        }
        return null
    }

    val result: GenerationClassName? get() {
        // Each read shows the modal dialog again; returns null on cancel.
        if (!showAndGet()) {
            return null
        }

        // Delimiters in the entered name are converted to backslashes, the PHP namespace
        // separator.
        return GenerationClassName(
            nameField.resultName.changeAllDelimitersTo('\\'),
            moduleChoose.chosenModule,
            options.associate { it.id to optionFieldProviders.getValue(it.id).getStringValue() },
            providedDirectory
        )
    }

    /**
     * Adds a "Settings" button on the left side of the button row.
     */
    override fun createLeftSideActions(): Array<Action> = arrayOf(object : DialogWrapper.DialogWrapperAction("Settings") {
        override fun doAction(e: ActionEvent) {
            // Opens the generator's settings window later on the event queue, titled "<title>
            // settings" and keyed per generator id.
            invokeLater {
                ContainerizedDialog(
                    settings.project, "${generationSettings.title} settings",
                    "codeGeneration.window.${generationSettings.id}"
                ) { generationSettings.getSettingsEditor(settings) }.showAndGet()
            }
        }
    })

    /**
     * Every generator shares the same help topic.
     */
    override fun getHelpId(): String = Help.getHelpId("generation/main")

}
