/*
 * Places a single component in the labels column of the form, with an optional help label and a
 * caller-chosen gap.
 */
package com.lorlalin.plugin_pack.container.structure

import com.lorlalin.plugin_pack.container.FormContainer

import javax.swing.GroupLayout.ParallelGroup
import javax.swing.JComponent

class ContainerOnlyLabel(
    container: FormContainer,
    field: JComponent,
    toolTipText: String?,
    gapSize: Int
) : ContainerOneComponent(container, field, toolTipText, gapSize) {

    override fun getNeededHorizontalGroup(
        mainGroup: ParallelGroup,
        labelsGroup: ParallelGroup,
        fieldsGroup: ParallelGroup
    ): ParallelGroup {
        // The alignFields setting is ignored here, so this component goes into the labels group in
        // every case.
        return labelsGroup
    }
}
