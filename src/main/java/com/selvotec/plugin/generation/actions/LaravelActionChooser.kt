/*
 * Opens a searchable popup of every code generation the project settings offer, both the regular
 * and the special ones, and runs the one the user picks. actionPerformed builds the list and hands
 * it to ChooseModel. The IntelliJ choose-by-name popup asks ChooseModel for names, matches and
 * rendering. Its callback then runs the chosen GenerationAction with the settings and the file
 * that was selected when the action fired.
 */
package com.selvotec.plugin.generation.actions

import com.intellij.ide.util.gotoByName.ChooseByNameFactory
import com.intellij.ide.util.gotoByName.ChooseByNameModel
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.selvotec.plugin.common.threading.getNonModalModalityState
import com.selvotec.plugin.extension.actions.BaseLaravelIdeaAnAction
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.GenerationAction
import javax.swing.ListCellRenderer

class LaravelActionChooser : BaseLaravelIdeaAnAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)

        // Regular generations come first and the special ones follow; both are read from the same
        // settings object, and the popup searches this combined list.
        val list = settings.codeGeneration.allGenerations + settings.codeGeneration.getSpecialGenerations(settings)

        val popup = ChooseByNameFactory.getInstance(project).createChooseByNamePopupComponent(ChooseModel(list))

        // Read before the popup opens, so the chosen action runs against the file that was
        // selected when the action fired; it may be null when no file is in context.
        val initialVirtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)

        popup.invoke(object : ChooseByNamePopupComponent.Callback() {
            override fun elementChosen(element: Any) {
                // Chosen elements of any other type are ignored.
                when (element) {
                    is GenerationAction -> {
                        element.run(settings, initialVirtualFile)
                    }
                }
            }
        }, getNonModalModalityState(), false)
    }

    /**
     * Each action's name is its toString, so two actions with the same text share one name and
     * getElementsByName returns both.
     */
    class ChooseModel(private val list: Collection<GenerationAction>) : ChooseByNameModel {
        override fun getFullName(element: Any): String? {
            return getElementName(element)
        }

        override fun getElementName(element: Any): String? {
            return when (element) {
                is GenerationAction -> element.toString()
                else -> null
            }
        }

        override fun getListCellRenderer(): ListCellRenderer<*> {
            return LaravelActionCellRenderer()
        }

        override fun getNames(checkBoxState: Boolean): Array<String> {
            return list.map { it.toString() }.toTypedArray()
        }

        override fun getElementsByName(name: String, checkBoxState: Boolean, pattern: String): Array<Any> {
            return list.filter { it.toString() == name }.toTypedArray<Any>()
        }

        override fun getSeparators(): Array<String> = arrayOf()

        override fun getPromptText(): String = "Action name (start typing, try 'cont' or 'cfr')"

        override fun getCheckBoxName(): String? = null

        override fun loadInitialCheckBoxState(): Boolean = false

        override fun saveInitialCheckBoxState(state: Boolean) = Unit

        override fun getHelpId(): String = Help.getHelpId("generation/main")

        /**
         * Typed text may match inside a name, not only at its start.
         */
        override fun useMiddleMatching(): Boolean = true

        override fun getNotFoundMessage(): String = "No actions found"

        override fun willOpenEditor(): Boolean = true

        override fun getNotInMessage(): String = "No actions found"
    }
}
