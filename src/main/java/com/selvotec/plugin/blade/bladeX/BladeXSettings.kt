/*
 * Keeps per-project blade-x settings, stored in laravel-idea.xml with roaming disabled, and
 * exposes them through a settings form and a component manager. The service instance is its own
 * persisted state: getState hands it to the serializer and loadState copies loaded values back
 * onto it. addSettings binds form editors to the three mutable fields through getter and setter
 * lambdas. getBladeComponentManager passes this same instance, together with the global settings,
 * to BladeXComponentManager.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.blade.BaseBladePackageSupport
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.MultipleDirectoryValidator
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.ui.NullValidator

/**
 * One instance per project; getInstance resolves it through BasePackageSupport's getPackageService
 * and may return null.
 */
@Service(Service.Level.PROJECT)
@State(name = "BladeXSettings", storages = [Storage(value = "laravel-idea.xml", roamingType = RoamingType.DISABLED)])
class BladeXSettings : BaseBladePackageSupport(), PersistentStateComponent<BladeXSettings> {
    /**
     * Can hold several directories separated by ';', as the form tooltip says; the field's editor
     * validates it with MultipleDirectoryValidator.
     */
    var componentsPath: String = "resources/views/components"
    /**
     * Empty by default; it is edited through the "BladeX::prefix()" field.
     */
    var prefix: String = ""
    var scanRecursively: Boolean = true

    override val name: String = "spatie/laravel-blade-x"

    override val description = PackageDescription(
            url = "https://github.com/spatie/laravel-blade-x",
            text = "Blade components for Laravel versions older than 7. Currently abandoned.",
            supportString = """
                <b>Laravel Idea</b> completes blade-x components and their parameters.
            """.trimIndent(),
    )

    /**
     * Because getState returns this and loadState copies the loaded bean's properties onto it, the
     * instance is never replaced, so any holder of this object sees the loaded values.
     */
    override fun getState(): BladeXSettings = this
    override fun loadState(state: BladeXSettings) = XmlSerializerUtil.copyBean(state, this)

    override fun addSettings(container: FormContainer) {
        // Both string fields set reindexOnChange, so changing the path or the prefix triggers
        // reindexing; the recursive-scan checkbox does not.
        container.add(
                StringContainerEditor(
                        fieldName = "BladeX components path",
                        getValue = { componentsPath },
                        saveValue = { componentsPath = it },
                        validator = MultipleDirectoryValidator(),
                        toolTipText = "Multiple paths can be set by ';' separator",
                        reindexOnChange = true,
                ),
        )
        container.add(
                BooleanContainerEditor(
                        "Scan sub-directories recursively",
                        getValue = { scanRecursively },
                        saveValue = { scanRecursively = it },
                ),
        )
        container.add(
                StringContainerEditor(
                        fieldName = "BladeX::prefix()",
                        getValue = { prefix },
                        saveValue = { prefix = it },
                        validator = NullValidator.INSTANCE,
                        reindexOnChange = true,
                ),
        )
    }

    /**
     * Hands this settings object to the manager as its package configuration.
     */
    override fun getBladeComponentManager(settings: LaravelIdeaSettings) = BladeXComponentManager(settings, this)

    companion object {
        fun getInstance(project: Project): BladeXSettings? =
                BasePackageSupport.run { project.getPackageService<BladeXSettings>() }
    }
}
