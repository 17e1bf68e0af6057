/*
 * Stores per-project Blade options in laravel-idea.xml and owns the in-memory directive list held
 * by BladeDirectives. Callers refresh that list through updateDirectivesInBackground, which runs
 * updateBladeDirectives, and the directive contributor reads it through getBladeDirectives. The
 * component is its own serialised state: getState returns this instance and loadState copies saved
 * values onto it.
 */
package com.selvotec.plugin.blade

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Transient
import com.jetbrains.php.blade.lang.BladeCustomDirective
import com.selvotec.plugin.blade.directives.BladeDirectives
import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig

import java.util.LinkedHashSet

@State(
    name = "BladeSettings",
    storages = [Storage("laravel-idea.xml")]
)
class BladeSettings : PersistentStateComponent<BladeSettings> {

    var registerCustomDirectivesOnStartup = true
    var componentsAdditionalAttributes: Set<String> = LinkedHashSet()
    var completeAriaAttributes: Boolean = true
    var suppressPhpInspections: Boolean = true
    var completeSmartDirectives: Boolean = true
    /**
     * Nullable, so null is kept as a third state apart from an explicit true or false.
     */
    var renameTagsAfterRefactoring: Boolean? = null

    /**
     * Excluded from XML serialisation, so the directive list is never written to laravel-idea.xml.
     */
    @Transient
    private val directives = BladeDirectives()

    fun updateDirectivesInBackground(settings: LaravelIdeaSettings) { runInBackgroundSmart(settings, "Updating Blade Directives") { updateBladeDirectives(settings) } }

    /**
     * Repeats the disabled check so that callers other than the startup activity also skip the
     * update while the plugin is disabled.
     */
    fun updateBladeDirectives(settings: LaravelIdeaSettings) {
        if (settings.disabled()) return
        directives.updateDirectives(settings)
    }

    fun getBladeDirectives(): List<BladeCustomDirective> = directives.directives

    /**
     * Adds "session" and "context" to the Blade if-directives only when the framework version
     * reports support for each one.
     */
    fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig) {
        if (settings.frameworkVersion().hasSessionDirective()) {
            dynamicConfig.bladeIfDirectives.add("session")
        }
        if (settings.frameworkVersion().hasContextDirective()) {
            dynamicConfig.bladeIfDirectives.add("context")
        }
    }

    companion object {
        fun getInstance(project: Project): BladeSettings? {
            return project.getService(BladeSettings::class.java)
        }
    }

    override fun getState(): BladeSettings = this

    /**
     * Copies the saved fields onto this live instance instead of replacing it, so references
     * already held to the service stay valid.
     */
    override fun loadState(state: BladeSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
