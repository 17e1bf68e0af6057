/*
 * Builds a Swing form from a list of editors and lays it out with GroupLayout. On the first read
 * of panel, the lazy initializer hands this container to each editor's registerFields and then
 * lays out the collected elements. The horizontal layout has a label column and a field column,
 * and the vertical layout is a single sequence of rows. isModified, reset, validate and save pass
 * through to the editors in list order. Editors must be added before panel is first read, or their
 * registerFields never runs.
 */
package com.lorlalin.plugin_pack.container

import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.structure.ContainerComponent
import com.lorlalin.plugin_pack.container.structure.ContainerElement
import com.lorlalin.plugin_pack.container.structure.ContainerFieldPair
import com.lorlalin.plugin_pack.container.structure.ContainerGap
import com.lorlalin.plugin_pack.container.structure.ContainerOnlyField
import com.lorlalin.plugin_pack.container.structure.ContainerOnlyLabel
import com.lorlalin.plugin_pack.ui.createGroupLayout
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel

class FormContainer(
    val containerSettings: ContainerSettings,
    private val labelsMaxWidth: Int = -1,
    private val preparePanel: (JPanel) -> Unit = {},
) {
    private val editors = mutableListOf<ContainerEditor>()
    private val elements = mutableListOf<ContainerElement>()
    // Runs only once, so editors added after the first read of panel are never registered.
    private val rootPanel: JPanel by lazy {
        val newPanel = JPanel().also(preparePanel)
        editors.forEach { it.registerFields(this) }
        generateLayout(newPanel)
        newPanel
    }

    private fun generateLayout(panel: JPanel) {
        val layout: GroupLayout = panel.createGroupLayout()
        // Every build, including regenerateLayout, calls reset on all editors before placing rows.
        reset()

        val labelsGroup: GroupLayout.ParallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        val fieldsGroup: GroupLayout.ParallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        val mainGroup: GroupLayout.ParallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING)

        // Each element chooses which groups it joins; the label and field groups then sit side by
        // side inside mainGroup, so all labels share one column width.
        elements.forEach { it.addHorizontal(mainGroup, labelsGroup, fieldsGroup, layout, labelsMaxWidth) }

        layout.setHorizontalGroup(
            mainGroup.addGroup(layout.createSequentialGroup().addGroup(labelsGroup).addGroup(fieldsGroup))
        )

        val verticalGroup = layout.createSequentialGroup()
        elements.forEach { it.addVertical(verticalGroup, layout) }

        layout.setVerticalGroup(verticalGroup)
    }

    fun add(vararg editor: ContainerEditor) {
        editor.forEach(editors::add)
    }

    fun addAll(editors: List<ContainerEditor>) {
        editors.forEach(::add)
    }

    // Copies only other's editors, not its elements; both containers then hold the same editor
    // objects.
    fun addAllFrom(other: FormContainer) {
        editors.addAll(other.editors)
    }

    // Placed first, so its registerFields, validate and focus lookup run before the other editors.
    fun prepend(editor: ContainerEditor) {
        editors.add(0, editor)
    }

    val panel: JPanel get() = rootPanel

    val isModified get() = editors.any { it.isModified() }

    fun reset() = editors.forEach(ContainerEditor::reset)

    // Stops at the first editor that returns a non-null result; later editors are not checked.
    fun validate(): ValidationInfo? = editors.firstNotNullOfOrNull { it.validate() }

    fun save() = editors.forEach(ContainerEditor::save)

    fun getComponents() = editors.flatMap { it.getComponents() }

    // Nesting depth stored in new field and component rows; each startAddGap needs a matching
    // stopAddGap, or later rows keep the deeper value.
    private var gapSize = 0

    fun startAddGap() {
        gapSize++
    }

    fun stopAddGap() {
        gapSize--
    }

    fun addField(
        label: JComponent?,
        field: JComponent?,
        toolTipText: String? = null,
    ) {
        // When both arguments are null, nothing is added.
        if (label != null && field != null) {
            elements.add(
                ContainerFieldPair(
                    this,
                    label,
                    field,
                    toolTipText,
                    gapSize,
                )
            )
        } else if (label != null) {
            elements.add(
                ContainerOnlyLabel(
                    this,
                    label,
                    toolTipText,
                    gapSize,
                )
            )
        } else if (field != null) {
            elements.add(
                ContainerOnlyField(
                    this,
                    field,
                    toolTipText,
                )
            )
        }
    }

    fun addComponent(
        component: JComponent,
        shrink: Boolean = false,
        toolTipText: String? = null,
    ) {
        elements.add(
            ContainerComponent(
                this,
                component,
                shrink,
                toolTipText,
                gapSize,
            )
        )
    }

    fun addGap(height: Int) {
        elements.add(
            ContainerGap(
                height,
            )
        )
    }

    fun findComponentToFocus(): JComponent? {
        return editors.firstNotNullOfOrNull { it.getComponentToFocus() }
    }

    fun regenerateLayout() {
        // Builds the layout again from the whole elements list, including rows added since the
        // last build; if panel was never read, the lazy initializer runs first.
        generateLayout(rootPanel)
    }
}
