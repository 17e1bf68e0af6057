/*
 * Edits one CustomGeneration in a modal dialog built from a form container of field editors, each
 * bound to the generation through getter and setter lambdas. The container is created lazily, the
 * first time the dialog asks for its centre panel. showAndGet loads the generation into the
 * editors, shows the dialog, and writes the editors back only when the user confirms. Validation
 * is left to the container, and parameters are edited through nested CustomParameterDialog
 * instances.
 */
package com.selvotec.plugin.extension.ui.customGenerations

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.ui.OptionalClassNameValidator
import com.selvotec.plugin.extension.ui.OptionalFqnValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.extension.ui.customGenerations.editors.CustomGenerationNamespaceOrDirectoryContainerEditor
import com.selvotec.plugin.extension.ui.customGenerations.editors.CustomGenerationTemplateFieldEditor
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomParameter
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.EditableListComponent
import com.lorlalin.plugin_pack.ui.NotEmptyValidator
import javax.swing.JPanel
import javax.swing.JTextField

class CustomGenerationDialog(
    project: Project,
    private val generation: CustomGeneration,
) : PositionAndWidthBasedDialog(project, "custom_generation:${generation.id}") {

    /**
     * Held in its own field, not only inside the container, so that getPreferredFocusedComponent
     * can reach its text field.
     */
    private val titleEditor by lazy {
        StringContainerEditor("Title", { generation.title }, { generation.title = it }, NotEmptyValidator.INSTANCE)
    }

    private val container by lazy {
        createFormContainer().apply {
            add(titleEditor)
            add(CustomGenerationTemplateFieldEditor(project, generation))

            add(StringContainerEditor("Base Class", { generation.baseClass }, { generation.baseClass = it }, OptionalFqnValidator()))
            add(CustomGenerationNamespaceOrDirectoryContainerEditor(generation))

            add(StringContainerEditor("Class suffix", { generation.classSuffix }, { generation.classSuffix = it }, OptionalClassNameValidator()))

            add(OnlyLabelEditor("Parameters:"))
            // Reads the generation's parameter list and, on save, stores a mutable copy of the
            // edited list back into the generation.
            add(EditableListComponent(
                { generation.parameters },
                { generation.parameters = it.toMutableList() },
                "There is no generation parameters.",
                "Add new parameter",
                object : EditableListComponent.Model<CustomParameter> {

                    // A new parameter starts as a "checkbox" type; a cancelled dialog returns
                    // null, so no half-filled parameter is handed back to the list.
                    override fun addItem(): CustomParameter? {
                        val parameter = CustomParameter("checkbox")

                        return if (CustomParameterDialog(project, parameter).showAndGet()) {
                            parameter
                        } else {
                            null
                        }
                    }

                    // Edits the item in place and always returns the same instance, because
                    // CustomParameterDialog writes its fields into the parameter only on OK.
                    override fun editItem(item: CustomParameter): CustomParameter {
                        CustomParameterDialog(project, item).showAndGet()

                        return item
                    }
                }
            ))
        }
    }

    init {
        // DialogWrapper's init() builds the UI through createCenterPanel, which is what forces the
        // lazy container.
        init()
        title = "Custom Generation"
    }

    /**
     * A title is only empty on a generation that has not been filled in yet, so only then is focus
     * put on the title; otherwise null keeps the default focus.
     */
    override fun getPreferredFocusedComponent(): JTextField? {
        if (generation.title.isEmpty()) {
            return titleEditor.getComponentToFocus()
        }

        return null
    }

    override fun createCenterPanel(): JPanel {
        return container.panel
    }

    override fun doValidate(): ValidationInfo? {
        return container.validate()
    }

    override fun showAndGet(): Boolean {
        // Reloads the editors from the generation on every show, so values typed before an earlier
        // cancel do not reappear.
        container.reset()
        // show dialog
        if (! super.showAndGet()) return false

        // Reached only after OK, so cancelling leaves the generation's own fields unchanged.
        container.save()

        return true
    }

    override fun getHelpId(): String {
        return Help.getHelpId("generation/custom")
    }
}
