/*
 * Turns an instant into a short "time ago" label, counting whole units rounded down, from minutes
 * up to 30-day months.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.util

import java.time.Instant
import java.time.temporal.ChronoUnit

internal fun Instant.toRelativeTime(): String {
    val seconds = ChronoUnit.SECONDS.between(this, Instant.now())

    return when {
        // Instants in the future give negative seconds and also land here.
        seconds < 60 -> "just now"
        seconds < 3600 -> "${seconds / 60}m ago"
        seconds < 86400 -> "${seconds / 3600}h ago"
        // Months count as 30 days: 40 days is 3,456,000 seconds, giving "1mo ago".
        seconds < 2592000 -> "${seconds / 86400}d ago"
        else -> "${seconds / 2592000}mo ago"
    }
}
