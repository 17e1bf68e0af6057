/*
 * Tests building the artisan command for a queue worker and picking a label for a process command.
 */
package com.selvotec.plugin.toolwindow.processes.model

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ProcessCommandTest {
	@Test
	fun `builds the queue worker command from its options`() {
		// Default options give the bare command.
		assertEquals("queue:work", QueueWorkerOptions().toArtisanCommand())
		// Whitespace is removed from each value, so "6 0" becomes 60 and " high, low " becomes
		// high,low. The connection comes first as a positional argument, then the options in a
		// fixed order.
		assertEquals("queue:work redis --queue=high,low --tries=3 --timeout=60 --sleep=5 --backoff=10,30 --max-jobs=100 --stop-when-empty",
			QueueWorkerOptions(" redis ", " high, low ", "3", "6 0", "5", "10, 30", "100", stopWhenEmpty = true).toArtisanCommand())
		// Blank values leave their option out.
		assertEquals("queue:work --tries=1", QueueWorkerOptions(connection = "  ", queue = "\t", tries = "1").toArtisanCommand())
	}

	@Test
	fun `suggests a label from the queue option, else the artisan command`() {
		val shell = CommandType.SHELL
		// An empty --queue= falls back to the artisan command, and a leading flag is skipped.
		// Shell commands are also labelled from --queue, and a shell command without one gives
		// null.
		assertEquals(listOf("high,low", "queue:work", "schedule:work", "mail", null),
			listOf(
				ProcessCommand.suggestLabel("queue:work --queue=high,low --tries=3"),
				ProcessCommand.suggestLabel("queue:work --queue= --tries=3"),
				ProcessCommand.suggestLabel("--verbose schedule:work"),
				ProcessCommand.suggestLabel("php worker.php --queue=mail", shell),
				ProcessCommand.suggestLabel("npm run dev", shell),
			))
		// An explicit label wins; otherwise the command itself is shown, since a shell command
		// without --queue suggests none.
		assertEquals(listOf("Vite", "npm run dev"),
			listOf(ProcessCommand(label = "Vite", command = "npm run dev", type = shell), ProcessCommand(command = "npm run dev", type = shell)).map { it.displayLabel() })
	}
}
