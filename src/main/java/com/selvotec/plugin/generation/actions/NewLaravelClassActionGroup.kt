/*
 * Builds the Laravel entry of the New menu for a project directory: one item per selected code
 * generation, then Other..., Configure... and Hide This Menu. update shows the group only when the
 * plugin is enabled, the personal showNewFileMenu flag is on and getDirectory resolves a usable
 * directory. getChildren resolves the same directory again and stores it in each child action. A
 * generation picked from the list or through the Other... chooser ends in
 * staticDirectoryGeneration with that directory.
 */
package com.selvotec.plugin.generation.actions

import com.intellij.ide.util.gotoByName.ChooseByNameFactory
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.threading.getNonModalModalityState
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.LaravelIdeaOtherSettingsForm
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.LaravelIdeaCodeGenerationsSettingsForm
import icons.LaravelIcons

class NewLaravelClassActionGroup : ActionGroup() {
    init {
        templatePresentation.icon = LaravelIcons.action
    }

    /**
     * Update runs on a background thread, so update and getDirectory must do no UI work.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val project = e.project

        // Without a project the group is hidden; with one, all three conditions must hold, so
        // HideThisMenuAction takes effect at the next update.
        presentation.isEnabledAndVisible = if (project != null) {
            val settings = LaravelIdeaSettings.getInstance(project)

            settings.enabled()
                && settings.personalSettings().showNewFileMenu
                && getDirectory(e, settings) != null
        } else {
            false
        }
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // A null event, a missing project or a missing directory gives an empty menu instead of an
        // error.
        e ?: return emptyArray()

        val project = e.project ?: return emptyArray()

        val settings = LaravelIdeaSettings.getInstance(project)
        val directory = getDirectory(e, settings) ?: return emptyArray()

        // Only generations whose availableInTheNewMenu setting is true get their own item; the
        // others stay reachable through Other....
        val generationActions = settings.codeGeneration.allGenerations
            .filter { it.availableInTheNewMenu.get(settings) }
            .map { GenerationAction(it, settings, directory) }

        val otherActions = arrayOf(
            Separator(),
            OtherGenerationsAction(settings, directory),
            Separator(),
            ConfigureGenerationsAction(settings),
            HideThisMenuAction(settings),
        )

        return (generationActions + otherActions).toTypedArray()
    }

    /**
     * A selected file stands for its parent folder, so selecting app/Models/User.php yields
     * app/Models. The result is null when nothing is selected, when no directory can be found, or
     * when settings.getInProjectPath returns null for it.
     */
    private fun getDirectory(e: AnActionEvent, settings: LaravelIdeaSettings): VirtualFile? {
        var directory = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
        if (!directory.isDirectory) {
            directory = directory.parent ?: return null
        }
        if (!directory.isDirectory) {
            return null
        }

        settings.getInProjectPath(directory) ?: return null

        return directory
    }

    /**
     * Menu item for one generation, tied to the directory found when the menu was built.
     */
    private class GenerationAction(
        private val generation: CodeGenerationSettings,
        private val settings: LaravelIdeaSettings,
        private val directory: VirtualFile,
    ) : AnAction() {
        init {
            // A title such as Create Model shows as Model in the New menu; titles without that
            // prefix stay as they are.
            templatePresentation.text = generation.title.removePrefix("Create ")
            templatePresentation.icon = LaravelIcons.action
        }

        override fun actionPerformed(e: AnActionEvent) {
            staticDirectoryGeneration(settings, generation, directory)
        }
    }

    /**
     * Uses the same chooser model as LaravelActionChooser, but over the regular generations only,
     * without the special ones.
     */
    class OtherGenerationsAction(
        private val settings: LaravelIdeaSettings,
        private val directory: VirtualFile,
    ) : AnAction() {
        init {
            templatePresentation.text = "Other..."
            templatePresentation.icon = LaravelIcons.action
        }

        override fun actionPerformed(e: AnActionEvent) {
            val chooser = ChooseByNameFactory.getInstance(settings.project).createChooseByNamePopupComponent(
                LaravelActionChooser.ChooseModel(settings.codeGeneration.allGenerations)
            )

            chooser.invoke(object : ChooseByNamePopupComponent.Callback() {
                override fun elementChosen(element: Any) {
                    // Chosen elements that are not CodeGenerationSettings are ignored.
                    val generation = element as? CodeGenerationSettings ?: return
                    staticDirectoryGeneration(settings, generation, directory)
                }
            }, getNonModalModalityState(), false)
        }
    }

    class ConfigureGenerationsAction(private val settings: LaravelIdeaSettings) : AnAction() {
        init {
            templatePresentation.text = "Configure..."
            templatePresentation.icon = LaravelIcons.action
        }

        override fun actionPerformed(e: AnActionEvent) {
            ShowSettingsUtil.getInstance().showSettingsDialog(settings.project, LaravelIdeaCodeGenerationsSettingsForm::class.java)
        }
    }

    class HideThisMenuAction(private val settings: LaravelIdeaSettings) : AnAction() {
        init {
            templatePresentation.text = "Hide This Menu"
            templatePresentation.icon = LaravelIcons.action
        }

        override fun actionPerformed(e: AnActionEvent) {
            // With the flag off, update hides the whole group; the notification links to the
            // settings page where it can be turned back on.
            settings.personalSettings().showNewFileMenu = false

            showNotificationInfo(
                settings.project,
                "Laravel New File menu is hidden",
                "It can be returned in the Laravel Idea > Other Settings",
                listOf(
                    NotificationAction("Open Settings") {
                        ShowSettingsUtil.getInstance().showSettingsDialog(settings.project, LaravelIdeaOtherSettingsForm::class.java)
                    }
                )
            )
        }
    }
}
