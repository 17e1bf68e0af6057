/*
 * Provides project-level support for nwidart/laravel-modules and also persists itself as a
 * component in laravel-idea.xml with roaming disabled. After a project opens, it reads the
 * configured module system. Only while that system is still "app" does it offer a dismissible
 * notification. The notification's Switch action changes the module system to this package and
 * confirms with an info notification telling the user how to recover if completion misbehaves.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.notifications.showNotificationWithDontShowAnymore
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
@State(
    name = "LaravelModulesSettings",
    storages = [Storage(
        value = "laravel-idea.xml",
        roamingType = RoamingType.DISABLED
    )]
)
class LaravelModulesSettings(project: Project) :
    BasePackageSupport(),
    PersistentStateComponent<LaravelModulesSettings> {

    /**
     * The instance itself is the serialized state, so no separate state class exists.
     */
    override fun getState() = this

    override fun loadState(state: LaravelModulesSettings) {
        // copyBean copies the loaded properties onto this instance, so the registered service
        // object keeps its identity instead of being replaced.
        XmlSerializerUtil.copyBean(state, this)
    }

    override val description: PackageDescription
        get() = PackageDescription(
            url = "https://laravel-modules-docs.example/laravel-modules",
            text = "This package helps separate your application into modules " +
                    "with their own routes, controllers, models, etc.",
            supportString = "<b>Laravel Idea</b> supports routes, configs, translations, views, " +
                    "and properly generates the code."
        )

    override val name: String
        get() = "nwidart/laravel-modules"

    override fun afterProjectOpen() {
        val currentModuleSystemName = LaravelIdeaSettings.getInstance(project).state.moduleSystemName
        // Any value other than "app" counts as already configured, including a system already
        // switched to this package. Because of that, the prompt stops appearing once Switch has
        // been used.
        if (currentModuleSystemName != "app") {
            // already configured
            return
        }

        // The key lets the user suppress this prompt permanently. The Switch action fetches the
        // settings instance again when it is clicked, instead of reusing the state read above.
        showNotificationWithDontShowAnymore(
            project = project,
            notificationKey = "Modules.showNwidartNotification",
            title = "nWidart/laravel-modules package determined",
            content = "Switch Laravel Idea module system to laravel-modules?",
            actions = listOf(
                NotificationAction(
                    name = "Switch",
                    action = {
                        LaravelIdeaSettings.getInstance(project).changeModuleSystem("nwidart/laravel-modules")
                        showNotificationInfo(project,
                            title = "Laravel Idea",
                            content = "Module system switched successfully. Please choose 'File > Invalidate Caches " +
                                    "and Restart...' in case of issues with completion"
                        )
                    }
                )
            )
        )
    }
}
