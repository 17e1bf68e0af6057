/*
 * Provides project-level Blade Icons support that persists the icon prefix and path in
 * laravel-idea.xml with roaming disabled and lets the user edit both in a settings form. The
 * service passes itself to the component manager and to BladeIconsFetch, so both read the current
 * prefix and path. Blade directives come from a fresh BladeIconsDirectivesSync on each access.
 */
package com.selvotec.plugin.blade.bladeIcons

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.directives.HasBladeDirectives
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator

@Service(Service.Level.PROJECT)
@State(
    name = "BladeIconsPackage",
    storages = [Storage("laravel-idea.xml", roamingType = RoamingType.DISABLED)]
)
class BladeIconsPackage : BaseBladePackageSupport(), PersistentStateComponent<BladeIconsPackage>, HasBladeDirectives {
    /**
     * BladeIconsFetch appends a hyphen, so the default prefix yields "icon-".
     */
    var prefix = "icon"
    var path = "resources/svg"

    /**
     * Created on first access and reused for the service's lifetime, so later changes to project
     * settings are not picked up here.
     */
    val icons by lazy { BladeIcons(LaravelIdeaSettings.getInstance(project), this) }

    override val name: String
        get() = "blade-ui-kit/blade-icons"

    override val description: PackageDescription
        get() = PackageDescription(
            "https://blade-ui-kit.com/blade-icons",
            "A package with huge amount of icons convenient for using from Blade templates: <b>&lt;x-icon-camera class=\"w-6 h-6\"/&gt;</b> or <b>@svg('camera', 'w-6 h-6')</b>.",
            "<b>Laravel Idea</b> completes all icon blade components and icons for @svg call.",
        )

    /**
     * Each editor reads and writes the fields directly, so edits go straight into the persisted
     * state that getState returns.
     */
    override fun addSettings(container: FormContainer) {
        container.add(
            StringContainerEditor("Prefix", { prefix }, { v -> prefix = v }, NullValidator.INSTANCE, false, null, vertical = true)
        )
        container.add(
            StringContainerEditor("Icons path", { path }, { v -> path = v }, NullValidator.INSTANCE, false, null, vertical = true)
        )
    }

    override fun getBladeComponentManager(settings: LaravelIdeaSettings): BladeComponentManager {
        // A new manager is created on every call.
        return BladeIconsComponentManager(settings, this)
    }

    override val directives: List<Pair<String, BladeInjectionInfo>>
        get() = BladeIconsDirectivesSync().directives

    /**
     * The service is its own persisted bean, so prefix and path are serialized from it; loadState
     * copies the stored values back onto this instance.
     */
    override fun getState() = this

    override fun loadState(state: BladeIconsPackage) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
