// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package org.jetbrains.plugins.terminal.block.completion.spec

import com.intellij.terminal.completion.spec.ShellCommandSpec

class ShellCommandSpecInfo private constructor(
    val spec: ShellCommandSpec,
    val conflictStrategy: ShellCommandSpecConflictStrategy,
) {
    companion object {
        fun create(spec: ShellCommandSpec, conflictStrategy: ShellCommandSpecConflictStrategy): ShellCommandSpecInfo =
            ShellCommandSpecInfo(spec, conflictStrategy)
    }
}
