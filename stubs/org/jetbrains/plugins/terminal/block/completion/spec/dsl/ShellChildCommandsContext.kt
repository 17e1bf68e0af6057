// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal.block.completion.spec.dsl

interface ShellChildCommandsContext {
    fun subcommand(vararg names: String, content: ShellCommandContext.() -> Unit = {})
}
