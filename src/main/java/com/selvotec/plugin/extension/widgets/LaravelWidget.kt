/*
 * A status bar widget that shows the detected framework and its version as "Laravel: <version>" or
 * "Lumen: <version>". The factory calls the companion's isAvailable to decide whether the widget
 * exists. Once installed, the widget listens for LaravelInfoChanged and asks the status bar to
 * redraw it, which makes getText read the settings again.
 */
package com.selvotec.plugin.extension.widgets

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.LaravelInfoChanged

class LaravelWidget(
    private val project: Project
) : StatusBarWidget,
    StatusBarWidget.TextPresentation,
    DumbAware {

    companion object {
        const val ID = "Laravel"

        /**
         * The widget is hidden when the plugin is disabled, when the project is a package, or when
         * the version renders as "latest".
         */
        fun isAvailable(project: Project): Boolean {
            val settings = LaravelIdeaSettings.getInstance(project)

            return settings.enabled()
                && !settings.isLaravelPackage
                && settings.frameworkVersion().toString() != "latest"
        }
    }

    /**
     * The connection uses this widget as its disposable, so disposing the widget drops the
     * subscription.
     */
    private val connection = project.messageBus.connect(this)

    override fun ID() = ID
    override fun getAlignment() = 0.0F
    override fun getPresentation(): StatusBarWidget.WidgetPresentation = this
    override fun getTooltipText() = frameworkText
    override fun getText() = frameworkText

    /**
     * The text is built on every access with no caching, so the text and tooltip always follow the
     * current settings.
     */
    private val frameworkText: String
        get() {
            val settings = LaravelIdeaSettings.getInstance(project)

            return when {
                settings.isLumen -> "Lumen"
                else -> "Laravel"
            } + ": " + settings.frameworkVersion().toString()
        }

    override fun install(statusBar: StatusBar) {
        // The handler captures the statusBar parameter, which is only available in install.
        connection.subscribe(LaravelInfoChanged.TOPIC, object: LaravelInfoChanged {
            override fun changed(project: Project) {
                statusBar.updateWidget(ID)
            }
        })
    }
}
