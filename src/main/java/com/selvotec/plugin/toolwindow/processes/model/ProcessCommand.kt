package com.selvotec.plugin.toolwindow.processes.model

import com.intellij.util.execution.ParametersListUtil
import com.selvotec.plugin.extension.FixedClass
import java.util.UUID

@FixedClass
data class ProcessCommand(
    var id: String = UUID.randomUUID().toString(),
    var label: String = "",
    var command: String = "",
    var type: CommandType = CommandType.ARTISAN,
    var parseQueueOutput: Boolean = false,
) {
    fun displayLabel(): String {
        if (label.isBlank()) {
            val suggested = suggestLabel(command, type)
            // For "queue:work --queue=emails" the label shows "emails"; with no suggestion the raw
            // command is shown.
            return suggested ?: command
        }
        return label
    }

    companion object {
        /**
         * Derives a label from the command: the value of a non-blank `--queue=` option if present,
         * otherwise, for Artisan commands, the first token that is not an option.
         * Returns null when no useful suggestion can be made (e.g. raw shell scripts).
         */
        fun suggestLabel(command: String, type: CommandType = CommandType.ARTISAN): String? {
            val parts = ParametersListUtil.parse(command)
            val queueParam = parts.firstOrNull { it.startsWith("--queue=") }
            if (queueParam != null) {
                // A bare "--queue=" gives an empty value and falls through to the next rule.
                val queue = queueParam.substringAfter('=')
                if (queue.isNotBlank()) return queue
            }
            if (!type.artisanPrefix) return null
            // For "queue:work --tries=3" this gives "queue:work"; it is null for an empty command
            // or only options.
            return parts.firstOrNull { !it.startsWith("-") }
        }

        /** True when the command looks like a `queue:*`, `horizon` or `horizon:*` Artisan invocation. */
        fun looksLikeQueueCommand(command: String): Boolean {
            val parts = ParametersListUtil.parse(command)
            // Lowercased so "Horizon" also matches; an empty command gives false.
            val first = parts.firstOrNull()?.lowercase() ?: return false
            return first.startsWith("queue:") || first == "horizon" || first.startsWith("horizon:")
        }
    }
}
