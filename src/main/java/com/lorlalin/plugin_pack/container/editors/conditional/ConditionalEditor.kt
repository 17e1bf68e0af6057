/*
 * Pairs one selectable editor with a list of dependant editors and keeps the dependants enabled
 * only while the selectable editor is selected. A listener registered at construction pushes every
 * later selection change into the dependants. Components and focus come only from the selectable
 * editor. isModified, reset, validate and save run over the selectable editor first and then each
 * dependant in list order.
 */
package com.lorlalin.plugin_pack.container.editors.conditional

import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import javax.swing.JComponent

class ConditionalEditor(
    private val selectableEditor: SelectableContainerEditor,
    private val dependantEditors: List<ContainerEditor>
): ContainerEditor {

    init {
        // Only later selection changes arrive here, so the initial enabled state of the dependants
        // is not set by construction itself.
        selectableEditor.addSelectedChangeListener { selected ->
            dependantEditors.forEach { it.setIsEnabled(selected) }
        }
    }

    override fun getComponents(): List<JComponent> {
        return selectableEditor.getComponents()
    }

    override fun getComponentToFocus(): JComponent? {
        return selectableEditor.getComponentToFocus()
    }

    override fun registerFields(container: FormContainer) {
        selectableEditor.registerFields(container)

        // Dependant fields are registered after the selectable editor's own fields and bracketed
        // by startAddGap and stopAddGap, which must stay paired.
        container.startAddGap()
        dependantEditors.forEach {
            it.registerFields(container)
        }
        container.stopAddGap()
    }

    override fun isModified(): Boolean {
        return selectableEditor.isModified() || dependantEditors.any { it.isModified() }
    }

    override fun reset() {
        selectableEditor.reset()
        dependantEditors.forEach { it.reset() }
    }

    override fun validate(): ValidationInfo? {
        // The selectable editor's error wins; otherwise the first dependant error in list order is
        // returned, and disabled dependants are validated too.
        return selectableEditor.validate() ?: dependantEditors.firstNotNullOfOrNull { it.validate() }
    }

    override fun save() {
        selectableEditor.save()
        dependantEditors.forEach { it.save() }
    }

    override fun setIsEnabled(enabled: Boolean) {
        super.setIsEnabled(enabled)
        // Dependant editors stay disabled while the selectable editor is not selected
        if (enabled && !selectableEditor.isSelected()) {
            return
        }
        // For example, setIsEnabled(true) while isSelected() is false leaves dependants untouched,
        // but setIsEnabled(false) always disables them.
        dependantEditors.forEach { it.setIsEnabled(enabled) }
    }
}
