/*
 * Supplies three component types as the combo box choices; TYPE_BLADE equals the inherited
 * default.
 */
package com.selvotec.plugin.generation.models.options

class BladeComponentTypeOption : BaseBladeComponentTypeOption(listOf(
    TYPE_BLADE,
    TYPE_CLASS,
    TYPE_REGULAR,
)) {
    companion object {
        const val TYPE_BLADE = "Blade only"
        const val TYPE_CLASS = "Class only"
        const val TYPE_REGULAR = "Class and blade"
    }
}
