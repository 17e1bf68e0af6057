/*
 * Map helpers that store only non-default values, so maps hold overrides alone.
 */
package com.selvotec.plugin.generation.models.settings

fun Map<String, Boolean>.getBooleanValue(name: String, defaultValue: Boolean) = get(name) ?: defaultValue

fun MutableMap<String, Boolean>.setBooleanValue(name: String, value: Boolean, defaultValue: Boolean) {
    // Setting a value equal to the default removes the key, so the getter falls back to the
    // default.
    if (value != defaultValue) {
        put(name, value)
    } else {
        remove(name)
    }
}

fun Map<String, String>.getStringValue(name: String, defaultValue: String) = get(name) ?: defaultValue

fun MutableMap<String, String>.setStringValue(name: String, value: String, defaultValue: String) {
    if (value != defaultValue) {
        put(name, value)
    } else {
        remove(name)
    }
}
