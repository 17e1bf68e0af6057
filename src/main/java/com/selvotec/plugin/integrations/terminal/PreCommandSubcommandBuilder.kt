package com.selvotec.plugin.integrations.terminal

import com.intellij.terminal.completion.spec.ShellRuntimeContext
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellChildCommandsContext

// Adds the next command name as a subcommand and recurses with the remaining names.
internal class PreCommandSubcommandBuilder(
    private val commandName: String,
    private val provider: LaravelShellCommandSpecsProvider,
    private val commands: List<String>
) : suspend (ShellChildCommandsContext, ShellRuntimeContext) -> Unit {
    override suspend fun invoke(context: ShellChildCommandsContext, runtimeContext: ShellRuntimeContext) {
        context.subcommand(commandName) {
            // Passes every name but the first. A one-name list leaves the inner call an empty
            // list.
            provider.innerPreCommand(this, commands.drop(1))
        }
    }
}
