/*
 * Holds per-project Wayfinder navigation settings, stored as a project service with roaming
 * disabled so the values stay on the local machine. The two boolean flags are read by the goto
 * handler and edited through the checkboxes added in addSettings. getState hands the instance
 * itself to the serializer, and loadState copies stored values back onto it, so one object serves
 * as both live settings and persisted state.
 */
package com.selvotec.plugin.packages.wayfinder

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor

@Service(Service.Level.PROJECT)
@State(
    name = "WayfinderPackage",
    storages = [Storage(value = "laravel-idea.xml", roamingType = RoamingType.DISABLED)],
)
class WayfinderPackage : BasePackageSupport(), PersistentStateComponent<WayfinderPackage> {
    /**
     * Both flags default to true, so navigation works until a user unchecks a box.
     */
    var navigateToRoutes: Boolean = true
    var navigateFromImports: Boolean = true

    override val name: String = "laravel/wayfinder"

    override val description: PackageDescription get() {
        return PackageDescription(
            url = "https://github.com/laravel/wayfinder",
            text = "Bridges your Laravel backend and TypeScript frontend with zero friction.",
            supportString = "<b>Laravel Idea</b> provides some completions specific to this package.",
        )
    }

    /**
     * The lambdas read and write this instance's fields directly, so edits land in the same object
     * that getState persists.
     */
    override fun addSettings(container: FormContainer) {
        container.add(
            BooleanContainerEditor(
                labelCaption = "Use ts/js wayfnider variables path to navigate to controller",
                getValue = { navigateToRoutes },
                saveValue = { navigateToRoutes = it }
            ),
            BooleanContainerEditor(
                labelCaption = "Use route ts/js import path to navigate to controller",
                getValue = { navigateFromImports },
                saveValue = { navigateFromImports = it }
            ),
        )
    }

    override fun getState(): WayfinderPackage = this

    /**
     * copyBean copies the stored properties onto this instance, so it stays the same object that
     * getState returns and that other code reads.
     */
    override fun loadState(state: WayfinderPackage) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
