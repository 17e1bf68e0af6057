/*
 * Pairs an id with the name a combo box shows through toString.
 */
package com.lorlalin.plugin_pack.ui

data class ComboBoxItem<T>(val id: T, val name: String) {
    override fun toString(): String {
        return name
    }
}
