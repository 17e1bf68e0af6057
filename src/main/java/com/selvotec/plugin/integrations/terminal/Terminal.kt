/*
 * Stores two per-project terminal options under fixed property keys, returning "php artisan" and
 * false when nothing has been saved.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.settings.PropertiesValue

object Terminal {

    /**
     * The getter builds a new PropertiesValue on each access, so only the key string ties reads
     * and writes together.
     */
    private val artisanPrefixValue: PropertiesValue
        get() = PropertiesValue("laravel-idea.terminal-artisan-prefix")

    fun getArtisanPrefix(project: Project): String {
        return artisanPrefixValue.getString(project, "php artisan")
    }

    fun setArtisanPrefix(project: Project, prefix: String) {
        artisanPrefixValue.setString(project, prefix)
    }

    private val showAdditionalInputValue: PropertiesValue
        get() = PropertiesValue("laravel-idea.terminal-show-additional-input")

    fun isShowAdditionalInput(project: Project): Boolean {
        return showAdditionalInputValue.getBoolean(project, false)
    }

    fun setShowAdditionalInput(project: Project, value: Boolean) {
        showAdditionalInputValue.setBoolean(project, value, false)
    }

}
