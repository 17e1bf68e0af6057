/*
 * Inserts fixed vertical spacing between form rows. The horizontal pass adds nothing, and the
 * vertical pass adds an unrelated-placement gap whose preferred and maximum sizes are both height.
 */
package com.lorlalin.plugin_pack.container.structure

import javax.swing.GroupLayout
import javax.swing.LayoutStyle

class ContainerGap(private val height: Int) : ContainerElement {
    override fun addHorizontal(
        mainGroup: GroupLayout.ParallelGroup,
        labelGroup: GroupLayout.ParallelGroup,
        fieldsGroup: GroupLayout.ParallelGroup,
        layout: GroupLayout,
        labelsMaxWidth: Int
    ) {
        // A gap only adds vertical space
    }

    override fun addVertical(group: GroupLayout.SequentialGroup, layout: GroupLayout) {
        // Because the preferred and maximum sizes are equal, a height of 10 gives a gap that
        // prefers 10 and never grows past 10.
        group.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, height, height)
    }

}
