/*
 * Formats the time elapsed between an instant and the current system clock as a short relative
 * string.
 */
package com.lorlalin.plugin_pack.date

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Returns how long ago this [Instant] was, like 'just now', '5m ago' or '2d ago'.
 * */
fun Instant.asTimeAgo(): String {
    // An instant in the future gives a negative count, which falls into the first branch, 'just
    // now'.
    val duration = Clock.System.now() - this
    val seconds = duration.inWholeSeconds

    return when {
        seconds < 60 -> {
            "just now"
        }

        seconds < 3600 -> {
            // Integer division truncates, so 119 seconds gives '1m ago'.
            val minutes = seconds / 60
            "${minutes}m ago"
        }

        seconds < 86400 -> {
            val hours = seconds / 3600
            "${hours}h ago"
        }

        // A month is counted as 30 days and a year as 365 days, so 40 days (3456000 s) gives '1mo
        // ago'.
        seconds < 2592000 -> {
            val days = seconds / 86400
            "${days}d ago"
        }

        seconds < 31536000 -> {
            val months = seconds / 2592000
            "${months}mo ago"
        }

        else -> {
            val years = seconds / 31536000
            "${years}y ago"
        }
    }
}
