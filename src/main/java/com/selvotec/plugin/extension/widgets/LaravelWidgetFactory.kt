/*
 * Registers the Laravel status bar widget with the IDE. Availability and creation are delegated to
 * LaravelWidget, and disposal goes through Disposer. On construction the factory also listens
 * application-wide for LaravelInfoChanged. It then asks the affected project's widget manager to
 * re-check this factory, so the widget can appear or disappear as settings change.
 */
package com.selvotec.plugin.extension.widgets

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.selvotec.plugin.extension.settings.LaravelInfoChanged
import com.selvotec.plugin.extension.ui.LaravelUiSettings

class LaravelWidgetFactory : StatusBarWidgetFactory {

    init {
        // If LaravelUiSettings returns no instance, no listener is registered. Otherwise that
        // instance is the connection's disposable, so the subscription lasts as long as the
        // settings object.
        LaravelUiSettings.getInstance()?.run {
            ApplicationManager.getApplication().messageBus.connect(this).apply {
                subscribe(LaravelInfoChanged.TOPIC, object: LaravelInfoChanged {
                    override fun changed(project: Project) {
                        // Inside run, a plain this is the settings object, so the labelled this is
                        // needed to name the factory.
                        project.getService(StatusBarWidgetsManager::class.java)?.updateWidget(this@LaravelWidgetFactory)
                    }
                })
            }
        }
    }

    override fun getId() = LaravelWidget.ID
    override fun getDisplayName() = "Laravel"
    override fun disposeWidget(widget: StatusBarWidget) = Disposer.dispose(widget)
    override fun isAvailable(project: Project) = LaravelWidget.isAvailable(project)
    override fun createWidget(project: Project): StatusBarWidget = LaravelWidget(project)
    override fun canBeEnabledOn(project: StatusBar) = true
}
