/*
 * Lets Artisan commands run through pluggable runners and keeps two project settings about them:
 * which runner is the default, and whether to ask before running. The default runner is found
 * among the runners registered in ExtensionPoints by matching its stored id. The settings UI is
 * built from two general editors followed by each runner's own editors. A runner's id is the value
 * stored as the default-runner setting.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.SelectableContainerEditor
import com.lorlalin.plugin_pack.settings.PropertiesValue

/**
 * id is compared with the stored default-runner value, and displayName labels that runner in the
 * settings combo box.
 */
interface ArtisanCommandRunner {
    val id: String
    val displayName: String
    fun run(project: Project, commands: List<String>, displayName: String)
    fun getEditors(project: Project): List<ContainerEditor>

    companion object {
        private val defaultRunnerValue get() = PropertiesValue("laravel-idea.default-artisan-runner")
        fun getDefaultRunner(project: Project): ArtisanCommandRunner {
            val defaultRunner = defaultRunnerValue.getString(project)
            val runners = ExtensionPoints.instance.artisanCommandRunners
            // With no registered runners, the built-in PHP interpreter runner is returned and the
            // stored id is ignored.
            if (runners.isEmpty()) return PhpInterpreterArtisanCommandRunner()
            // A stored id that matches no registered runner falls back to the first registered
            // one.
            return runners.find { it.id == defaultRunner } ?: runners.first()
        }

        fun setDefaultRunner(project: Project, runnerId: String) {
            defaultRunnerValue.setString(project, runnerId)
        }

        private val dontAskRunnerValue get() = PropertiesValue("laravel-idea.dont-ask-artisan-runner")
        fun isDontAskRunner(project: Project): Boolean {
            return dontAskRunnerValue.getBoolean(project, false)
        }

        fun setDontAskRunner(project: Project, value: Boolean) {
            dontAskRunnerValue.setBoolean(project, value, false)
        }

        fun getEditors(project: Project): List<ContainerEditor> {
            val runners = ExtensionPoints.instance.artisanCommandRunners
            val generalEditors = buildList<SelectableContainerEditor> {
                add(ComboBoxContainerEditor(
                    fieldName = "Run Artisan commands",
                    getValue = { getDefaultRunner(project).id },
                    saveValue = {
                        setDefaultRunner(project, it)
                    },
                    values = runners.map { it.id to it.displayName },
                    defaultValue = getDefaultRunner(project).id,
                ))

                add(BooleanContainerEditor(
                    labelCaption = "Ask before running Artisan commands",
                    getValue = {
                        !isDontAskRunner(project)
                    },
                    saveValue = {
                        setDontAskRunner(project, !it)
                    },
                ))
            }
            // General editors come first, then every runner's editors in the order the runners are
            // registered.
            return generalEditors + runners.flatMap { it.getEditors(project) }
        }
    }
}
