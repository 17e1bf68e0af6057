/*
 * Places a lone field without a label in the form, optionally followed by a help label, using the
 * default gap of 0.
 */
package com.lorlalin.plugin_pack.container.structure

import com.lorlalin.plugin_pack.container.FormContainer

import javax.swing.GroupLayout.ParallelGroup
import javax.swing.JComponent

class ContainerOnlyField(container: FormContainer, field: JComponent, toolTipText: String?) :
    ContainerOneComponent(container, field, toolTipText) {

    override fun getNeededHorizontalGroup(
        mainGroup: ParallelGroup,
        labelsGroup: ParallelGroup,
        fieldsGroup: ParallelGroup
    ): ParallelGroup {
        // With alignFields on, the field shares the fields column with the other fields; otherwise
        // it goes straight into the main group.
        return if (container.containerSettings.alignFields) {
            fieldsGroup
        } else {
            mainGroup
        }
    }
}
