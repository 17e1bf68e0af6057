package com.selvotec.plugin.toolwindow.processes.runner

import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand

/**
 * A parser that extracts stats from a command's raw output stream. Chunks
 * are handled incrementally so that lines split across several chunks are
 * still recognised.
 */
interface CommandOutputParser
{
	/**
	 * Feeds a chunk of output and returns the resulting [ChangedStats]. The
	 * supplied [buffer] keeps partial line data across calls.
	 */
	fun onChunk(text: String, buffer: StringBuilder): ChangedStats

	data class ChangedStats(val processed: Int, val failed: Int)

	companion object
	{
		// Only commands flagged parseQueueOutput get a parser. Null means their output is never
		// scanned for stats.
		fun forCommand(command: ProcessCommand): CommandOutputParser? =
			if(command.parseQueueOutput) QueueWorkerOutputParser else null
	}
}
