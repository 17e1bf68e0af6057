/*
 * Base type for wizard package entries. By default an entry is disabled and not configurable, its
 * dialog reports false, and configure adds nothing to the settings.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

abstract class InstallablePackage {
    abstract val name: String
    abstract val description: String

    var enabled = false

    open fun showConfigurationDialog(settings: LaravelProjectGeneratorSettings): Boolean { return false }
    open fun isConfigurable() = false
    open fun configure(settings: LaravelProjectGeneratorSettings) { }
}
