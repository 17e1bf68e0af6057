/*
 * Asks the user for two Eloquent models in a modal dialog and turns the typed class names into
 * EloquentInfo values. Both text fields share one completion provider, which offers suggestions
 * while typing and later resolves the entered names. The form container holds the two editors,
 * builds the center panel and runs their validation. getResult shows the dialog and reads the
 * fields only after it closes with OK.
 */
package com.selvotec.plugin.generation.pivot

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.completions.EloquentModelsCompletionProvider
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import java.awt.Dimension
import javax.swing.JComponent

internal class NewPivotTableDialog(private val settings: LaravelIdeaSettings) :
    PositionAndWidthBasedDialog(settings.project, "new_pivot_table:models") {

    private val completionProvider = EloquentModelsCompletionProvider(settings.project)
    private val firstClassEditor by lazy { ModelEditor(settings.project, "First Eloquent model", completionProvider) }
    private val secondClassEditor by lazy { ModelEditor(settings.project, "Second Eloquent model", completionProvider) }
    /**
     * Declared above the init block so that it already exists when init() asks for the center
     * panel, which adds both editors to it.
     */
    private val container = createFormContainer()

    init {
        init()
        rootPane.minimumSize = Dimension(400, 100)
        pack()
        title = "New Pivot Table: Models"
    }

    override fun getPreferredFocusedComponent(): JComponent = firstClassEditor.textField

    override fun createCenterPanel(): JComponent {
        container.add(firstClassEditor, secondClassEditor)
        return container.panel
    }

    override fun doValidate() = container.validate()

    fun getResult(): Pair<EloquentInfo, EloquentInfo>? {
        // Returns null when the user cancels, before any field is read.
        if (showAndGet().not()) return null

        // A syntactically valid name can still fail to resolve to a model, so each lookup is
        // checked. The first failure shows an error notification and returns null.
        val firstModelInfo = firstClassEditor.getInfo()
        if (firstModelInfo == null) {
            showNotificationError(settings.project, "New Pivot Table", "Model Not found")
            return null
        }

        val secondModelInfo = secondClassEditor.getInfo()
        if (secondModelInfo == null) {
            showNotificationError(settings.project, "New Pivot Table", "Model Not found")
            return null
        }

        // The pair keeps the field order: the first model comes first.
        return firstModelInfo to secondModelInfo
    }

    /**
     * A single labelled field for a model class name, plugged into the form container through
     * ContainerEditor.
     */
    private class ModelEditor(
        project: Project,
        labelText: String,
        private val completionProvider: EloquentModelsCompletionProvider,
    ) : ContainerEditor {
        private val label by lazy { JBLabel("$labelText:") }
        val textField by lazy {
            TextFieldWithCompletion(project, completionProvider, "", true, true, false)
        }

        // Slashes are accepted as namespace separators in the entered class name
        fun getInfo(): EloquentInfo? {
            // For example, App/Models/User becomes App\Models\User before normalization and
            // lookup.
            return completionProvider.getInfo(Fqn(textField.text.replace('/', '\\').getNormalizedNamespace()))
        }

        override fun registerFields(container: FormContainer) {
            container.addField(label, textField)
        }

        override fun reset() {
            textField.text = ""
        }

        /**
         * Only the raw text is checked for class name syntax here. Whether a model with that name
         * exists is decided later in getInfo.
         */
        override fun validate(): ValidationInfo? {
            val text = textField.text
            if (text.isCorrectFqn()) {
                return null
            }
            return ValidationInfo("Invalid class name", textField)
        }

        /**
         * Nothing is stored; the entered name is read through getInfo after the dialog closes.
         */
        override fun isModified(): Boolean = false

        override fun save() {}

        override fun getComponents(): List<JComponent> = listOf(label, textField)
    }
}
