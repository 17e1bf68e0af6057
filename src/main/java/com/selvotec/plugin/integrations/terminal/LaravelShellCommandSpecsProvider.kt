/*
 * Supplies terminal completion specs for Laravel console commands, built from the artisan and PHP
 * alias lists in RunConsoleGlobalSettings. getCommandSpecs makes one spec per alias. Artisan
 * aliases complete console command names directly. PHP aliases go through innerPreCommand, which
 * hands leading arguments to PreCommandSubcommandBuilder or, with none left, offers the artisan
 * aliases via artisanSubCommands. Command names come from ConsoleCommands inside a smart read
 * action, and each command's options are resolved only when requested.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.application.smartReadAction
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.misc.console.ConsoleCommands
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpec
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecConflictStrategy
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecInfo
import org.jetbrains.plugins.terminal.block.completion.spec.ShellCommandSpecsProvider
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellCommandContext
import org.jetbrains.plugins.terminal.block.completion.spec.project

class LaravelShellCommandSpecsProvider : ShellCommandSpecsProvider {
    override fun getCommandSpecs(): List<ShellCommandSpecInfo> {
        val artisanSpecs = artisanAliases.map { commandName ->
            ShellCommandSpecInfo.create(
                ShellCommandSpec(commandName) {
                    subcommands {
                        val project = it.project;
                        // If the project has no Laravel settings, the block returns early, so no
                        // subcommands are offered instead of failing.
                        val settings = project.laravelSettings() ?: return@subcommands;
                        artisanCommands(this, settings);
                    }
                },
                ShellCommandSpecConflictStrategy.OVERRIDE
            )
        }
        // Aliases like "php artisan" are split into the executable and its leading arguments
        val phpSpecs = phpAliases.mapNotNull { commandName ->
            val commands = commandName.split(" ").filter { it.isNotEmpty() }
            // A blank or whitespace-only alias yields no tokens and is dropped rather than
            // producing a spec with an empty name.
            if (commands.isEmpty()) return@mapNotNull null
            ShellCommandSpecInfo.create(
                ShellCommandSpec(commands.first()) {
                    // For "php artisan" this passes [artisan]. For a bare "php" it passes an empty
                    // list, which innerPreCommand treats as the point to offer the artisan
                    // aliases.
                    innerPreCommand(this, commands.drop(1))
                },
                ShellCommandSpecConflictStrategy.OVERRIDE
            )
        }

        return artisanSpecs + phpSpecs
    }

    /**
     * These are getters, not cached fields, so each getCommandSpecs call reads the current
     * settings values.
     */
    private val phpAliases: List<String>
        get() = RunConsoleGlobalSettings.getInstance().getPhpAliases_2()

    private val artisanAliases: List<String>
        get() = RunConsoleGlobalSettings.getInstance().getArtisanAliases_2()

    private fun artisanSubCommands(context: ShellCommandContext) {
        context.subcommands {
            val project = it.project;
            val settings = project.laravelSettings() ?: return@subcommands;

            // Every configured artisan alias becomes one subcommand entry whose children are the
            // console commands.
            subcommand(*artisanAliases.toTypedArray()) {
                subcommands {
                    artisanCommands(this, settings);
                }
            }
        }
    }

    suspend fun artisanCommands(context: ShellChildCommandsContext, settings: LaravelIdeaSettings) {
        smartReadAction(settings.project) {
            ConsoleCommands.getCommands(settings).forEach { command ->
                context.subcommand(command.name) {
                    // Options are computed lazily when completion reaches this command, inside
                    // their own read action because this block runs separately from the outer
                    // listing.
                    dynamicOptions {
                        smartReadAction(settings.project) {
                            // Commands sharing a name are merged: options are gathered across all
                            // matches and deduplicated by option name.
                            ConsoleCommands.getCommandsByName(settings, command.name)
                                .flatMap { it.options }
                                .distinctBy { it.name }
                                .forEach { option("--" + it.name) }
                        }
                    }
                }
            }
        }
    }

    fun innerPreCommand(context: ShellCommandContext, commands: List<String>) {
        // An empty list means no leading arguments remain before the artisan aliases.
        if (commands.isEmpty()) {
            artisanSubCommands(context)
        } else {
            val commandName = commands.first()
            context.subcommands(PreCommandSubcommandBuilder(commandName, this, commands))
        }
    }
}
