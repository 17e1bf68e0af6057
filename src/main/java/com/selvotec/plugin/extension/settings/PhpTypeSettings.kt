/*
 * Groups five boolean switches, all on by default, held as the phpTypes object of the settings
 * state.
 */
package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.extension.FixedClass

@FixedClass
class PhpTypeSettings {
    var variables: Boolean = true
    var eloquentTypes: Boolean = true
    var packageSpecific: Boolean = true
    var bladeInjectedVariables: Boolean = true
    var bladeVariables: Boolean = true
}
