/*
 * Feeds console commands into the go-to-symbol popup. getNames lists each distinct command name
 * with a " command" suffix, and getItemsByName strips that suffix to find matching commands and
 * wrap them as navigation items. Both methods rely on the suffix to tell these names apart, so
 * they must agree on it. Navigation resolves the command's class by FQN through the PHP index.
 * When includeNonProjectItems is false, only commands flagged inProject are kept.
 */
package com.selvotec.plugin.misc.console

import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ChooseByNameContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings

import icons.LaravelIcons

class CommandsGoToSymbolsContributor : ChooseByNameContributor {
    override fun getNames(project: Project, includeNonProjectItems: Boolean): Array<String> {
        // Without Laravel settings for the project, no names are offered.
        val settings = project.laravelSettings() ?: return arrayOf()
        // distinctBy keeps one name when several commands share it, and getItemsByName later
        // returns all of them.
        return ConsoleCommands.getCommands(settings).filterNonProject(includeNonProjectItems).distinctBy { it.name }.map { it.name + suffix }.toTypedArray()
    }

    override fun getItemsByName(name: String, pattern: String, project: Project, includeNonProjectItems: Boolean): Array<NavigationItem> {
        // Names without the suffix belong to other contributors, and a disabled plugin yields
        // nothing.
        if (!name.endsWith(suffix) || LaravelIdeaSettings.getInstance(project).disabled()) {
            return arrayOf()
        }

        val settings = LaravelIdeaSettings.getInstance(project)
        val commandName = name.removeSuffix(suffix)

        return ConsoleCommands.getCommands(settings)
            .filter { it.name == commandName }
            .filterNonProject(includeNonProjectItems)
            .map { CommandNavigationItem(it, settings) }
            .toTypedArray()
    }

    companion object {
        private const val suffix = " command"
    }

    private class CommandNavigationItem(private val command: ConsoleCommands.Command, private val settings: LaravelIdeaSettings) : NavigationItem {
        override fun getName() = command.name

        override fun getPresentation(): ItemPresentation = PresentationData(
            command.name,
            command.classFqn.presentableFqn,
            LaravelIcons.laravel,
            null
        )

        override fun canNavigate() = true

        override fun canNavigateToSource() = true

        override fun navigate(requestFocus: Boolean) {
            // Nothing happens when the class cannot be found in the index.
            settings.phpIndex.getClassByFQNFiltered(command.classFqn)?.navigate(requestFocus)
        }
    }

    private fun List<ConsoleCommands.Command>.filterNonProject(includeNonProjectItems: Boolean) = if (includeNonProjectItems) {
        this
    } else {
        filter { it.inProject }
    }
}
