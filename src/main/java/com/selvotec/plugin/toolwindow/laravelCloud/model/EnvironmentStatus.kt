/*
 * Maps status strings from the API to enum constants, each carrying a label for display.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.model

enum class EnvironmentStatus(val apiValue: String, val displayName: String) {
    /**
     * LIVE matches the API value "running", not "live".
     */
    LIVE("running", "Running"),
    DEPLOYING("deploying", "Deploying"),
    STOPPED("stopped", "Stopped"),
    HIBERNATING("hibernating", "Hibernating");

    companion object {
        // Unknown API values fall back to LIVE.
        fun fromApiValue(value: String): EnvironmentStatus {
            return entries.find { it.apiValue == value } ?: LIVE
        }
    }
}
