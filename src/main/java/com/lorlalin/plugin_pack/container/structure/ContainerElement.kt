/*
 * One entry of a form: it adds itself to the horizontal groups (main, label column, field column)
 * and to the vertical sequence.
 */
package com.lorlalin.plugin_pack.container.structure

import javax.swing.GroupLayout

interface ContainerElement {
    fun addHorizontal(mainGroup: GroupLayout.ParallelGroup, labelGroup: GroupLayout.ParallelGroup, fieldsGroup: GroupLayout.ParallelGroup, layout: GroupLayout, labelsMaxWidth: Int)

    fun addVertical(group: GroupLayout.SequentialGroup, layout: GroupLayout)
}
