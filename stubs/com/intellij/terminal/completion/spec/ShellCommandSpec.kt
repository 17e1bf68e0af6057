// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package com.intellij.terminal.completion.spec

/** The completion description of a shell command. */
interface ShellCommandSpec {
    val name: String
}
