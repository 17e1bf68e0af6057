// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal.block.completion.spec

import com.intellij.terminal.completion.spec.ShellCommandSpec
import org.jetbrains.plugins.terminal.block.completion.spec.dsl.ShellCommandContext

/** Describes the command [name]; [content] fills in its subcommands and options when the host first needs them. */
fun ShellCommandSpec(name: String, content: ShellCommandContext.() -> Unit = {}): ShellCommandSpec =
    ShellCommandSpecImpl(name, content)

private class ShellCommandSpecImpl(
    override val name: String,
    val content: ShellCommandContext.() -> Unit,
) : ShellCommandSpec
