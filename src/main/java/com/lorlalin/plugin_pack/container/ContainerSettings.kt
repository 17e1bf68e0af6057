/*
 * Holds two container flags, both on by default, with DEFAULT as a shared instance.
 */
package com.lorlalin.plugin_pack.container

class ContainerSettings(
    val showHelpTooltips: Boolean = true,
    val alignFields: Boolean = true,
) {
    companion object {
        val DEFAULT = ContainerSettings()
    }
}
