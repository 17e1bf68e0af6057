/*
 * Checks how a past instant reads in relative form.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.time.Instant

class TimeUtilsTest {
	@Test
	fun `tells how long ago an instant was, in its largest whole unit`() {
		// Future and zero give "just now". 7259 seconds floors to 2h. 29 days stays in days, while
		// 30 days (2592000 s) becomes 1mo.
		val secondsAgo = listOf(-600L, 0L, 60L, 3600L, 2 * 3600L + 59, 86400L, 29 * 86400L, 2592000L, 65 * 86400L)
		assertEquals(listOf("just now", "just now", "1m ago", "1h ago", "2h ago", "1d ago", "29d ago", "1mo ago", "2mo ago"),
			secondsAgo.map { Instant.now().minusSeconds(it).toRelativeTime() })
	}
}
