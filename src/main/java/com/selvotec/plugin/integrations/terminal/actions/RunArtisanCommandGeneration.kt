/*
 * Lets the user pick an artisan command and run it. Commands are fetched under a modal progress
 * task. An empty result shows an error dialog; otherwise a choose-by-name popup lists them. On
 * selection, the command is looked up again by name in a read action and run on the UI thread.
 */
package com.selvotec.plugin.integrations.terminal.actions

import com.intellij.ide.util.gotoByName.ChooseByNameFactory
import com.intellij.ide.util.gotoByName.ChooseByNameModel
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.common.threading.getNonModalModalityState
import com.selvotec.plugin.common.threading.runInModalAndThenUi
import com.selvotec.plugin.common.threading.runReadActionFinishInEdt
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.LaravelActionCellRenderer
import com.selvotec.plugin.generation.models.settings.GenerationAction
import com.selvotec.plugin.misc.console.ConsoleCommands
import javax.swing.ListCellRenderer

class RunArtisanCommandGeneration : GenerationAction() {
    /**
     * Adapts a fixed command list to the choose-by-name popup: names come straight from the list,
     * with no checkbox and no separators.
     */
    private class ChooseModel(private val list: List<ConsoleCommands.Command>) : ChooseByNameModel {
        override fun getFullName(element: Any): String? {
            return getElementName(element)
        }

        override fun getElementName(element: Any): String? {
            val command = element as? ConsoleCommands.Command
            return command?.name
        }

        override fun getListCellRenderer(): ListCellRenderer<*> {
            return LaravelActionCellRenderer()
        }

        override fun getNames(checkBoxState: Boolean): Array<String> {
            return list.map { it.name }.toTypedArray()
        }

        /**
         * The name must match exactly, and the pattern and checkbox state are ignored, so commands
         * sharing one name all come back.
         */
        override fun getElementsByName(name: String, checkBoxState: Boolean, pattern: String): Array<Any> {
            return list.filter { it.name == name }.toTypedArray()
        }

        override fun getSeparators(): Array<String> {
            return arrayOf()
        }

        override fun getPromptText(): String {
            return "Command name"
        }

        override fun getCheckBoxName(): String? {
            return null
        }

        override fun loadInitialCheckBoxState(): Boolean {
            return false
        }

        override fun saveInitialCheckBoxState(state: Boolean) {
        }

        override fun getHelpId(): Nothing? {
            return null
        }

        /**
         * Middle matching lets typed text hit inside a name; for example, "model" finds
         * "make:model".
         */
        override fun useMiddleMatching(): Boolean {
            return true
        }

        override fun getNotFoundMessage(): String {
            return "No commands found"
        }

        override fun willOpenEditor(): Boolean {
            return true
        }

        override fun getNotInMessage(): String {
            return "No commands found"
        }
    }

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        // `getCommands` runs inside the modal task, and the returned list reaches the lambda below
        // on the UI thread.
        runInModalAndThenUi(settings, "Fetching artisan commands", { ConsoleCommands.getCommands(settings) }, { commands ->
            if (commands.isEmpty()) {
                Messages.showErrorDialog(settings.project, "Laravel Idea couldn't find any artisan commands in this project.", "Commands Not Found")
            } else {
                ChooseByNameFactory.getInstance(settings.project).createChooseByNamePopupComponent(ChooseModel(commands)).invoke(object : ChooseByNamePopupComponent.Callback() {
                    override fun elementChosen(element: Any?) {
                        // A null or non-command selection ends here without running anything.
                        val commandName = (element as? ConsoleCommands.Command)?.name ?: return

                        // Looks the command up again by name and runs only the first match; if
                        // none is found, nothing runs.
                        runReadActionFinishInEdt({ ConsoleCommands.getCommandsByName(settings, commandName).firstOrNull() }, { it?.run() })
                    }
                }, getNonModalModalityState(), false)
            }
        })
    }

    override fun toString(): String {
        return "Run Artisan Command"
    }
}
