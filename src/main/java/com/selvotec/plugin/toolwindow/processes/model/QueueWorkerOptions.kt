/*
 * Builds an Artisan "queue:work" command line from string settings, with each value's whitespace
 * removed and a flag added only when that value is non-blank.
 */
package com.selvotec.plugin.toolwindow.processes.model

data class QueueWorkerOptions(
    val connection: String = "",
    val queue: String = "",
    val tries: String = "",
    val timeout: String = "",
    val sleep: String = "",
    val backoff: String = "",
    val maxJobs: String = "",
    val stopWhenEmpty: Boolean = false,
) {
    fun toArtisanCommand(): String {
        // Connection is a bare positional argument. For example, tries " 3 " with all else empty
        // gives "queue:work --tries=3".
        return listOf(
            "queue:work",
            connection.compact().takeIf { it.isNotBlank() },
            queue.compact().takeIf { it.isNotBlank() }?.let { "--queue=$it" },
            tries.compact().takeIf { it.isNotBlank() }?.let { "--tries=$it" },
            timeout.compact().takeIf { it.isNotBlank() }?.let { "--timeout=$it" },
            sleep.compact().takeIf { it.isNotBlank() }?.let { "--sleep=$it" },
            backoff.compact().takeIf { it.isNotBlank() }?.let { "--backoff=$it" },
            maxJobs.compact().takeIf { it.isNotBlank() }?.let { "--max-jobs=$it" },
            "--stop-when-empty".takeIf { stopWhenEmpty },
        ).filterNotNull().joinToString(" ")
    }
}

/**
 * Strips inner whitespace too, so "high, low" becomes "high,low" and no value adds a space.
 */
private fun String.compact(): String = filterNot { it.isWhitespace() }
