/*
 * Lays out a single component, optionally followed by a help label, inside the horizontal and
 * vertical groups of a GroupLayout form. Subclasses only choose which horizontal parallel group
 * receives the component. Both addHorizontal and addVertical fetch the label through
 * getTooltipComponent, which re-reads the container's showHelpTooltips setting, so on each layout
 * pass the label's visibility follows the current settings.
 */
package com.lorlalin.plugin_pack.container.structure

import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.addComponentParallelWithNullable
import com.lorlalin.plugin_pack.container.addComponentSequentialWithNullable
import com.lorlalin.plugin_pack.container.createHelpLabel

import javax.swing.GroupLayout
import javax.swing.GroupLayout.ParallelGroup
import javax.swing.JComponent

abstract class ContainerOneComponent(
    protected val container: FormContainer,
    private val component: JComponent,
    toolTipText: String?,
    private val gapSize: Int = 0
) : ContainerElement {
    /**
     * Built once when the element is created, and only when tooltip text is given; null text means
     * no help label in either direction.
     */
    private val toolTip: JBLabel? = toolTipText?.let {
        it.createHelpLabel(component)
    }

    protected abstract fun getNeededHorizontalGroup(
        mainGroup: ParallelGroup,
        labelsGroup: ParallelGroup,
        fieldsGroup: ParallelGroup
    ): ParallelGroup

    override fun addHorizontal(
        mainGroup: ParallelGroup,
        labelGroup: ParallelGroup,
        fieldsGroup: ParallelGroup,
        layout: GroupLayout,
        labelsMaxWidth: Int
    ) {
        val neededGroup = getNeededHorizontalGroup(mainGroup, labelGroup, fieldsGroup)

        neededGroup.addComponentSequentialWithNullable(
            layout,
            component,
            getTooltipComponent(),
            gapSize = gapSize
        )
    }

    override fun addVertical(group: GroupLayout.SequentialGroup, layout: GroupLayout) {
        group.addComponentParallelWithNullable(layout, component, getTooltipComponent())
    }

    /**
     * When a label exists it is returned even with tips switched off, so the layout still receives
     * it and only its visibility changes.
     */
    private fun getTooltipComponent(): JBLabel? {
        toolTip?.let {
            it.isVisible = container.containerSettings.showHelpTooltips
            return it
        }
        return null
    }
}
