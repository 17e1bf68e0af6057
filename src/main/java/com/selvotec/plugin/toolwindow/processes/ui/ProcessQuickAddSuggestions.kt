/*
 * Builds the list of processes offered for quick adding in a Laravel project from three sources:
 * the queue connection config, the available console commands and whether package.json exists.
 * suggestions produces the candidates. notYetAdded drops the ones already configured, comparing
 * keys that ignore options. presets groups candidates into named bundles. presets looks candidates
 * up by their exact command strings, so changing the command text in suggestions stops its presets
 * from matching.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.util.execution.ParametersListUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.selvotec.plugin.toolwindow.processes.model.CommandType
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand

object ProcessQuickAddSuggestions {
    private const val MAX_CONNECTION_SUGGESTIONS = 4

    fun suggestions(settings: LaravelIdeaSettings): List<ProcessCommand> {
        // The sync connection is skipped, and only the first four remaining connections get a
        // dedicated worker.
        val connectionWorkers = settings.config.getAllConfigRootKeys("queue.connections")
            .filter { it != "sync" }
            .take(MAX_CONNECTION_SUGGESTIONS)
            .map { connection ->
                ProcessCommand(command = "queue:work $connection --tries=3", label = "$connection queue worker", parseQueueOutput = true)
            }
        val artisanCommands = ConsoleCommands.getCommands(settings)
        // Candidates that depend on horizon, pail or package.json become null when unavailable and
        // are removed by filterNotNull, so the list keeps this order without gaps.
        return listOf(
            ProcessCommand(command = "queue:work", label = "Default queue worker", parseQueueOutput = true),
            *connectionWorkers.toTypedArray(),
            artisanCommands.takeIf { it.hasCommand("horizon") }?.let {
                ProcessCommand(command = "horizon", label = "Laravel Horizon", parseQueueOutput = true)
            },
            ProcessCommand(command = "serve", type = CommandType.ARTISAN, label = "Dev server"),
            artisanCommands.takeIf { it.hasCommand("pail") }?.let {
                ProcessCommand(command = "pail", type = CommandType.ARTISAN, label = "Pail (logs)")
            },
            settings.takeIf { it.hasPackageJson() }?.let {
                ProcessCommand(command = "npm run dev", type = CommandType.SHELL, label = "npm run dev")
            }
        ).filterNotNull()
    }

    fun notYetAdded(
        suggestions: List<ProcessCommand>,
        existing: List<ProcessCommand>
    ): List<ProcessCommand> {
        val existingKeys = existing.map { it.dedupKey() }.toSet()
        // Because keys ignore options, "queue:work redis --tries=5" counts as already added when
        // "queue:work redis --tries=3" exists.
        return suggestions.filter { it.dedupKey() !in existingKeys }
    }

    fun presets(suggestions: List<ProcessCommand>): List<QuickAddPreset> {
        val serve = suggestions.find("serve", CommandType.ARTISAN)
        val defaultQueue = suggestions.find("queue:work", CommandType.ARTISAN, parseQueueOutput = true)
        val npm = suggestions.find("npm run dev", CommandType.SHELL)
        val pail = suggestions.find("pail", CommandType.ARTISAN)

        return listOfNotNull(
            buildPreset("Standard Laravel app", listOf(serve, defaultQueue, npm)),
            buildPreset("API setup", listOf(serve, defaultQueue)),
            buildPreset("Full dev", listOf(serve, defaultQueue, pail), listOf(npm))
        )
    }

    private fun LaravelIdeaSettings.hasPackageJson(): Boolean =
        getProjectFile("package.json") != null

    // Options (arguments starting with "-") are ignored when comparing commands
    private fun ProcessCommand.dedupKey(): String {
        // Example: "queue:work redis --tries=3" parses to three tokens, the option is dropped, and
        // the key becomes type, then true, then "queue:work redis".
        val base = ParametersListUtil.parse(command).filterNot { it.startsWith("-") }.joinToString(" ")
        return "$type:$parseQueueOutput:$base"
    }

    /**
     * A namespaced subcommand also counts, so "horizon:status" makes hasCommand("horizon") true.
     */
    private fun List<ConsoleCommands.Command>.hasCommand(name: String): Boolean =
        any { it.name == name || it.name.startsWith("$name:") }

    private fun List<ProcessCommand>.find(
        command: String,
        type: CommandType,
        parseQueueOutput: Boolean = false
    ): ProcessCommand? =
        firstOrNull { it.command == command && it.type == type && it.parseQueueOutput == parseQueueOutput }

    private fun buildPreset(
        label: String,
        required: List<ProcessCommand?>,
        optional: List<ProcessCommand?> = emptyList()
    ): QuickAddPreset? {
        // Any missing required command drops the whole preset, while missing optional ones are
        // simply left out.
        if (required.any { it == null }) return null
        val members = (required + optional).filterNotNull()
        // A preset needs at least two members, so a bundle that would contain one process is
        // discarded.
        return members.takeIf { it.size >= 2 }?.let { QuickAddPreset(label, it) }
    }
}
