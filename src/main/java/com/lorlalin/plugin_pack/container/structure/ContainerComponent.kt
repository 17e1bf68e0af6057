/*
 * Places one unlabeled component in a GroupLayout form, optionally followed by a help label built
 * from the tooltip text. addHorizontal appends the component and tooltip in sequence to the main
 * group and leaves the label and field columns alone. addVertical puts both in one
 * baseline-aligned row, or adds the component alone when there is no tooltip. The shrink flag
 * sends the component through addComponentShrink in the vertical pass only. Tooltip visibility is
 * read again from showHelpTooltips on every layout pass.
 */
package com.lorlalin.plugin_pack.container.structure

import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.addComponentSequentialWithNullable
import com.lorlalin.plugin_pack.container.createHelpLabel
import com.lorlalin.plugin_pack.ui.addComponentShrink
import javax.swing.GroupLayout
import javax.swing.JComponent

class ContainerComponent(
    private val container: FormContainer,
    private val component: JComponent,
    private val shrink: Boolean,
    toolTipText: String?,
    private val gapSize: Int
) : ContainerElement {
    /**
     * Built once at construction, and null when no tooltip text was given.
     */
    private val toolTip: JBLabel? = toolTipText?.let { it.createHelpLabel(component) }

    override fun addHorizontal(
        mainGroup: GroupLayout.ParallelGroup,
        labelGroup: GroupLayout.ParallelGroup,
        fieldsGroup: GroupLayout.ParallelGroup,
        layout: GroupLayout,
        labelsMaxWidth: Int
    ) {
        // Only the main group is used, so the component does not line up with the label or field
        // columns of field pairs.
        mainGroup.addComponentSequentialWithNullable(layout, component, tooltipComponent, gapSize)
    }


    override fun addVertical(group: GroupLayout.SequentialGroup, layout: GroupLayout) {
        // The let block ends with addGroup, which returns a non-null group, so the lambda after
        // the elvis runs only when there is no tooltip. The trailing () invokes that lambda
        // immediately.
        tooltipComponent?.let { tooltipComponent ->
            val groupWithTooltip = layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            if (shrink) {
                groupWithTooltip.addComponentShrink(component).addComponent(tooltipComponent)
            }
            else {
                groupWithTooltip.addComponent(component).addComponent(tooltipComponent)
            }
            group.addGroup(groupWithTooltip)
        } ?: {
            if (shrink) {
                group.addComponentShrink(component)
            }
            else {
                group.addComponent(component)
            }
        } ()

    }

    /**
     * Reading this sets the label's visibility from the current settings, so a change to
     * showHelpTooltips takes effect on the next layout pass.
     */
    private val tooltipComponent: JBLabel?
        get() = if (toolTip != null) {
            toolTip.isVisible = container.containerSettings.showHelpTooltips
            toolTip
        } else null

}
