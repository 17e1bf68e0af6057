/*
 * Stores per-project database options in laravel-idea-database.xml, which is not roamed between
 * machines. The component acts as its own state object, and loadState copies the loaded bean's
 * properties onto this instance.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "DatabaseSettings", storages = [Storage(value = "laravel-idea-database.xml", roamingType = RoamingType.DISABLED)])
class DatabaseSettings : PersistentStateComponent<DatabaseSettings> {
    companion object {
        fun getInstance(project: Project): DatabaseSettings? {
            return project.getService(DatabaseSettings::class.java)
        }
    }

    var databaseSourceIds: Set<String> = emptySet()
    var fetchMigrationsForEloquent = false

    /**
     * Returning this means the public properties themselves are what gets saved.
     */
    override fun getState(): DatabaseSettings = this
    override fun loadState(state: DatabaseSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
