// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal.block.completion.spec.dsl

import com.intellij.terminal.completion.spec.ShellRuntimeContext

interface ShellCommandContext {
    fun subcommands(content: suspend ShellChildCommandsContext.(ShellRuntimeContext) -> Unit)

    fun dynamicOptions(content: suspend ShellChildOptionsContext.(ShellRuntimeContext) -> Unit)
}
