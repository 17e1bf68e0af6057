/*
 * Unit tests for the time-ago text and the small collection and null helpers, each checked on a
 * few fixed inputs.
 */
package com.lorlalin.plugin_pack

import com.lorlalin.plugin_pack.date.asTimeAgo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class DateAndCollectionHelpersTest {
    @Test
    fun `time ago text by magnitude`() {
        // All offsets come from one now. By the expected texts, 30 seconds read as "just now", 61
        // days as months and 400 days as one year.
        val now = Clock.System.now()
        assertEquals("just now", (now - 30.seconds).asTimeAgo())
        assertEquals("5m ago", (now - 5.minutes).asTimeAgo())
        assertEquals("3h ago", (now - 3.hours).asTimeAgo())
        assertEquals("2d ago", (now - 2.days).asTimeAgo())
        assertEquals("2mo ago", (now - 61.days).asTimeAgo())
        assertEquals("1y ago", (now - 400.days).asTimeAgo())
    }

    @Test
    fun `collection and null helpers`() {
        assertNull(emptyList<Int>().nullize())
        assertNull("".nullize())
        assertEquals(listOf(1, 2), listOf(1).plusOneIf(true, 2))
        // Lambdas that call error() prove the value or collector is not evaluated when the
        // condition is false or the list holds one element.
        assertEquals(listOf(1), listOf(1).plusOneIf(false) { error("not called") })
        assertNull(emptyList<Int>().nullOneOrCollected { it.sum() })
        assertEquals(4, listOf(4).nullOneOrCollected { error("not called") })
        // Empty gives null, a single element comes back as is, and two or more go to the
        // collector: 3 + 4 = 7.
        assertEquals(7, listOf(3, 4).nullOneOrCollected { it.sum() })
        assertEquals(10, listOf(1, 2, 3, 4).mapReduce(0) { acc, i -> acc + i })
        assertEquals(listOf("a", "b"), linkedListOf("a", "b"))
    }
}
