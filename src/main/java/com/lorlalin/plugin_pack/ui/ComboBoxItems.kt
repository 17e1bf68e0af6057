/*
 * Builds a ComboBox over a fixed array of id–name items and maps between ids and the current
 * selection.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.ui.ComboBox

class ComboBoxItems<T>(
        val items: Array<ComboBoxItem<T>>
) {
    constructor(
            items: Map<T, String>
    ) : this(items.map {
        ComboBoxItem(it.key, it.value)
    }.toTypedArray())

    constructor(
            items: List<Pair<T, String>>
    ) : this(items.map {
        ComboBoxItem(it.first, it.second)
    }.toTypedArray())

    constructor(
            vararg items: Pair<T, String>
    ) : this(items.map {
        ComboBoxItem(it.first, it.second)
    }.toTypedArray())

    val comboBox = ComboBox(items)

    /**
     * The return leaves reset at the first item whose id equals defaultValue. When nothing
     * matches, the current selection stays.
     */
    fun reset(defaultValue: T?) {
        items.forEachIndexed { index, comboBoxItem ->
            if (defaultValue == comboBoxItem.id) {
                comboBox.selectedIndex = index
                return
            }
        }
    }

    fun selected(o: T): T {
        val item = comboBox.selectedItem as? ComboBoxItem<T>
        // Falls back to o when nothing is selected or the selected id is null.
        return item?.id ?: o
    }

    fun selected(): T? {
        val item = comboBox.selectedItem as? ComboBoxItem<T> ?: return null
        return item.id
    }
}
