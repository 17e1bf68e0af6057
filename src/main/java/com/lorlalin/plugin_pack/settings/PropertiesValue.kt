/*
 * Reads and writes one project-level setting, named by id, through the project's
 * PropertiesComponent, as a string or as a boolean.
 */
package com.lorlalin.plugin_pack.settings

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project

class PropertiesValue(private val id: String) {
    fun getString(project: Project, defaultValue: String = ""): String {
        return PropertiesComponent.getInstance(project).getValue(id) ?: defaultValue
    }

    fun setString(project: Project, value: String) {
        PropertiesComponent.getInstance(project).setValue(id, value)
    }

    fun getBoolean(project: Project, defaultValue: Boolean = false): Boolean {
        return PropertiesComponent.getInstance(project).getBoolean(id, defaultValue)
    }

    /**
     * PropertiesComponent clears the key when value equals defaultValue, so reading it back needs
     * getBoolean with that same default.
     */
    fun setBoolean(project: Project, value: Boolean, defaultValue: Boolean = false) {
        return PropertiesComponent.getInstance(project)
                .setValue(id, value, defaultValue)
    }
}
