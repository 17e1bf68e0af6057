/*
 * Tests counting finished and failed jobs from queue-worker output that arrives in arbitrary
 * chunks. An unfinished line waits in a caller-owned buffer.
 */
package com.selvotec.plugin.toolwindow.processes.runner

import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.model.QueueWorkerOptions
import com.selvotec.plugin.toolwindow.processes.runner.CommandOutputParser.ChangedStats
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class QueueWorkerOutputParserTest {
	/**
	 * Feeds each chunk in order with the same buffer and sums the changes.
	 */
	private fun CommandOutputParser.feed(chunks: List<String>, buffer: StringBuilder) = chunks.map { onChunk(it, buffer) }
		.fold(ChangedStats(0, 0)) { sum, it -> ChangedStats(sum.processed + it.processed, sum.failed + it.failed) }

	@Test
	fun `counts the jobs of a queue worker from its output split across chunks`() {
		// as the New Queue Worker dialog makes the command, and the process service feeds its output
		val worker = ProcessCommand(command = QueueWorkerOptions(queue = "emails").toArtisanCommand(), parseQueueOutput = true)
		assertEquals("emails", worker.displayLabel())
		val parser = CommandOutputParser.forCommand(worker)!!
		val lineBuffer = StringBuilder()
		// DONE and FAIL count, RUNNING does not, and so do the older "Processed:" and "Failed:"
		// lines, giving 2 and 2. A DONE in mid-line is not counted. The last line has no line end,
		// and chunked(7) with CRLF endings splits lines and pairs across chunks.
		val output = """
			|  2024-05-01 10:00:00 App\Jobs\SendMail ........ RUNNING
			|  2024-05-01 10:00:01 App\Jobs\SendMail ........ 12.31ms DONE
			|  2024-05-01 10:00:01 App\Jobs\Charge .......... RUNNING
			|  2024-05-01 10:00:02 App\Jobs\Charge .......... 3.02ms FAIL
			|[2020-01-01 10:00:00][12] Processing: App\Jobs\Old
			|[2020-01-01 10:00:00][12] Processed:  App\Jobs\Old
			|[2020-01-01 10:00:01][13] Failed:     App\Jobs\Old
			|  Migration DONE before the end
			|  2024-05-01 10:00:03 App\Jobs\SendMail ........ 1ms DO""".trimMargin().replace("\n", "\r\n")
		assertEquals(ChangedStats(2, 2), parser.feed(output.chunked(7), lineBuffer))
		assertEquals("  2024-05-01 10:00:03 App\\Jobs\\SendMail ........ 1ms DO", lineBuffer.toString())
		// The rest of the line completes "1ms DONE", so it is counted and the buffer empties.
		assertEquals(ChangedStats(1, 0), parser.onChunk("NE\n", lineBuffer))
		assertEquals("", lineBuffer.toString())

		// a partial line is kept to its last 8 KB, and still counted when it ends
		assertEquals(ChangedStats(1, 0), parser.feed(listOf("x".repeat(10_000), " DONE", "\n"), lineBuffer))
		assertEquals(ChangedStats(0, 0), parser.onChunk("y".repeat(10_000), lineBuffer))
		// An unended 10,000-character chunk leaves exactly 8192 characters buffered.
		assertEquals(8 * 1024, lineBuffer.length)

		// Without the flag, no parser is made for the command.
		assertNull(CommandOutputParser.forCommand(worker.copy(parseQueueOutput = false)))
	}
}
