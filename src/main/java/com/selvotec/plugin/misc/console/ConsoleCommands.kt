/*
 * Gathers console commands from a standard provider and from every enabled package or
 * additional-support entry that implements ConsoleCommandsProvider, and flattens them into light
 * Command records. The flattened list is cached per project and rebuilt after any PSI
 * modification. getCommandsByName goes from a name to indexed classes, and then back to full
 * ConsoleCommand models through createCommandFromClass. Providers are always asked in the order
 * given by getProviders.
 */
package com.selvotec.plugin.misc.console

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.models.ConsoleCommand
import com.selvotec.plugin.misc.console.providers.ConsoleCommandsProvider
import com.selvotec.plugin.misc.console.providers.StandardLaravelConsoleCommandsProvider

object ConsoleCommands {

    /**
     * Holds the flattened command list for each project; the result is tied to
     * PsiModificationTracker.MODIFICATION_COUNT, so any PSI change forces a rebuild.
     */
    private val cache = PsiElementCache<List<Command>>("laravel-console-commands")

    /**
     * Fetch all commands
     */
    fun getCommands(settings: LaravelIdeaSettings): List<Command> {
        val project = settings.project
        return cache.getCachedValue(project) {
            // Duplicates are not removed: if two providers report the same class or name, both
            // entries stay in the list.
            val all = getProviders(project).flatMap { provider ->
                provider.getCommands(project).map {
                    Command(
                        name = it.name,
                        classFqn = it.phpClass.getFqnObject(),
                        inProject = it.phpClass.isNotInVendor(settings),
                    )
                }
            }
            CachedValueProvider.Result(all, PsiModificationTracker.MODIFICATION_COUNT)
        }
    }

    /**
     * Fetch all console commands by the command name
     */
    fun getCommandsByName(settings: LaravelIdeaSettings, name: String): List<ConsoleCommand> {
        // Two classes registered under "cache:clear" both come back; a stored FQN that the index
        // no longer resolves is dropped.
        val classes = getCommands(settings)
            .filter { it.name == name }
            .mapNotNull { settings.phpIndex.getClassByFQNFiltered(it.classFqn) }

        return classes.mapNotNull { createCommandFromClass(it) }
    }

    fun createCommandFromClass(phpClass: PhpClass): ConsoleCommand? {
        val project = phpClass.project
        // The first provider that returns non-null wins, so the standard provider takes precedence
        // over package providers.
        getProviders(project).forEach { provider ->
            provider.createFromClass(phpClass)?.let { return it }
        }
        return null
    }

    /**
     * One instance is shared by every call and every project.
     */
    private val standardCommandsProvider = StandardLaravelConsoleCommandsProvider()

    private fun getProviders(project: Project): List<ConsoleCommandsProvider> {
        val settings = LaravelIdeaSettings.getInstance(project)

        // The standard provider is placed first, ahead of package providers; this order decides
        // precedence in createCommandFromClass.
        return listOf(standardCommandsProvider) + settings.packages
            .enabledPackages().plus(settings.packages.enabledAdditionalSupport())
            .filterIsInstance<ConsoleCommandsProvider>()
    }

    data class Command(
        val name: String,
        val classFqn: Fqn,
        val inProject: Boolean,
    ) {
        /**
         * Returns only the command name, for example in lists that render the object as text.
         */
        override fun toString(): String {
            return name
        }
    }

}
