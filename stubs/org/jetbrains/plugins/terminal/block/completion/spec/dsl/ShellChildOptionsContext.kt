// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal.block.completion.spec.dsl

interface ShellChildOptionsContext {
    fun option(vararg names: String)
}
