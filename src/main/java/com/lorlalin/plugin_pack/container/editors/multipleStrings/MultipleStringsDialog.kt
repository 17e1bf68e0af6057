/*
 * Modal dialog for editing a list of strings in an editable list, which returns the edited list
 * only when the user confirms. The incoming values are wrapped as copyable items in a working
 * list. A form container holds one list component that reads and replaces that working list.
 * Adding or editing an entry goes through the supplied string editor. showAndGetValue resets the
 * container, shows the dialog and, on OK, saves the container before reading the working list back
 * as plain strings.
 */
package com.lorlalin.plugin_pack.container.editors.multipleStrings

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.Copyable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.ui.EditableListComponent
import com.lorlalin.plugin_pack.ui.TextValidator
import java.awt.Dimension
import javax.swing.JPanel

class MultipleStringsDialog(
    private val parentContainer: FormContainer,
    project: Project?,
    private val values: List<String>,
    private val validator: TextValidator,
    private val singleTitle: String,
    private val pluralTitle: String,
    private val stringEdit: MultipleStringContainerEditor.StringEdit,
) : DialogWrapper(project, true) {
    /**
     * Working copy that the list component reads and replaces, starting with one wrapped item per
     * given string.
     */
    private var listValues: List<CopyableString> = values.map { CopyableString(it) }

    /**
     * Built lazily on first use by createCenterPanel or showAndGetValue, and it reuses the parent
     * container's settings.
     */
    private val container: FormContainer by lazy {
        FormContainer(parentContainer.containerSettings).apply {
            add(
                EditableListComponent(
                    getElements = { listValues },
                    setElements = { listValues = it },
                    emptyText = "No ${pluralTitle.decapitalize()} yet.",
                    emptyTextAddLink = "Add new ${singleTitle.decapitalize()}",
                    model = object : EditableListComponent.Model<CopyableString> {
                        // The editor starts from an empty string, and a null result from it makes
                        // this return null.
                        override fun addItem(): CopyableString? {
                            return stringEdit.edit("", project, validator, singleTitle)?.let { CopyableString(it) }
                        }

                        override fun editItem(item: CopyableString): CopyableString {
                            // If the editor returns null, the original item is kept instead of
                            // being replaced.
                            return stringEdit.edit(item.value, project, validator, singleTitle)?.let { CopyableString(it) } ?: item
                        }
                    },
                ),
            )
        }
    }

    init {
        // DialogWrapper needs init() to build its content, which calls createCenterPanel and so
        // forces the lazy container.
        init()
        title = pluralTitle
        rootPane.minimumSize = Dimension(300, 100)
    }

    /**
     * The stored window size is keyed by title, so dialogs with the same plural title share one
     * remembered size.
     */
    override fun getDimensionServiceKey(): String? {
        return title
    }

    override fun createCenterPanel(): JPanel {
        return container.panel
    }

    override fun doValidate(): ValidationInfo? {
        return container.validate()
    }

    fun showAndGetValue(): List<String> {
        // Loads the list component from listValues before the dialog appears.
        container.reset()
        return if (showAndGet()) {
            // Save runs setElements, which replaces listValues before it is read below.
            container.save()
            listValues.map { it.value }
        } else {
            // Cancel returns the caller's original list unchanged.
            values
        }
    }

    /**
     * Wraps a string so it can serve as a Copyable list item, and toString gives back the raw
     * string.
     */
    class CopyableString(val value: String) : Copyable<CopyableString> {
        override fun createCopy(): CopyableString {
            return CopyableString(value)
        }

        override fun toString(): String {
            return value
        }
    }
}
