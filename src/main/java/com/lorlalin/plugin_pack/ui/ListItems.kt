/*
 * A three-row multi-select list of ComboBoxItems, read and written as sets of item ids.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.ui.components.JBList

class ListItems(val items: Array<ComboBoxItem<String>>) {
    val comboBox = JBList(items.toList())
    init {
        comboBox.visibleRowCount = 3
    }

    /**
     * Selects every item whose id is in defaultValue; ids that match no item are ignored.
     */
    fun reset(defaultValue: Set<String>) {
        comboBox.setSelectedIndices(
            items
                .mapIndexedNotNull { index, comboBoxItem ->
                    if (defaultValue.contains(comboBoxItem.id)) index
                    else null
                }
                .toIntArray()
        )
    }

    fun selected(): Set<String> {
        return comboBox.selectedValuesList.map { it.id }.toSet()
    }
}
