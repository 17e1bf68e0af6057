/*
 * Two duplicate-free sets of function names, filled from JsSettings during dynamic configuration.
 */
package com.selvotec.plugin.extension.settings.dynamic

class JsDynamicConfig {

    val routeNameFunctions = mutableSetOf<String>()
    val translationFunctions = mutableSetOf<String>()
}
