/*
 * Lays out a label, its input field and an optional help label as one form row in a GroupLayout.
 * Horizontally, when containerSettings.alignFields is set, the label goes into the shared label
 * column and the field and tooltip into the shared field column, so fields line up across rows.
 * Otherwise the label, field and tooltip form one sequential group in the main group, and each
 * row's width follows its own label. Vertically the three always share one baseline-aligned
 * parallel group. Tooltip visibility follows showHelpTooltips each time the getter is read.
 */
package com.lorlalin.plugin_pack.container.structure

import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.addComponentSequentialWithNullable
import com.lorlalin.plugin_pack.container.createHelpLabel
import com.lorlalin.plugin_pack.container.createSequentialGroupWithGap
import javax.swing.GroupLayout
import javax.swing.JComponent

class ContainerFieldPair(
    private val container: FormContainer,
    private val label: JComponent,
    private val field: JComponent,
    toolTipText: String?,
    private val gapSize: Int
) : ContainerElement {
    private val toolTip: JBLabel? = toolTipText?.let { it.createHelpLabel(field) }

    override fun addHorizontal(
        mainGroup: GroupLayout.ParallelGroup,
        labelGroup: GroupLayout.ParallelGroup,
        fieldsGroup: GroupLayout.ParallelGroup,
        layout: GroupLayout,
        labelsMaxWidth: Int
    ) {
        // A local copy for the aligned branch; the unaligned branch reads the property again and
        // so sets the visibility a second time.
        val tooltipComponent = tooltipComponent
        if (container.containerSettings.alignFields) {
            fieldsGroup.addComponentSequentialWithNullable(layout, field, tooltipComponent)
            // The label is wrapped in a new sequential group created with gapSize before it joins
            // the label column.
            labelGroup.addGroup(createGroupWithLabel(layout))
        }
        else {
            // Field and tooltip are appended after the label in the same sequential group. For
            // example, a short label puts its field further left than a long label would.
            createGroupWithLabel(layout)
                .also {
                    it.addComponent(field)
                    this.tooltipComponent?.let { tool ->
                        it.addComponent(tool)
                    }
                    mainGroup.addGroup(it)
                }
        }
    }

    private fun createGroupWithLabel(layout: GroupLayout): GroupLayout.SequentialGroup {
        return layout.createSequentialGroupWithGap(gapSize).addComponent(label)
    }

    /**
     * Baseline alignment lines up the text of the label, field and tooltip within the row.
     */
    override fun addVertical(group: GroupLayout.SequentialGroup, layout: GroupLayout) {
        layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(label)
            .addComponent(field)
            .also { parallelGroup ->
                tooltipComponent?.also { tooltipComponent ->
                    parallelGroup.addComponent(tooltipComponent)
                }
            }
            .also {
                group.addGroup(it)
            }
    }

    private val tooltipComponent: JBLabel?
        get() = if (toolTip != null) {
            toolTip.isVisible = container.containerSettings.showHelpTooltips
            toolTip
        } else null
}
