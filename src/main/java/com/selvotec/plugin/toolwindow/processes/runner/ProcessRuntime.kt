/*
 * Holds the mutable state of one registered command: volatile status, handler and stop flag for
 * reads across threads, plus atomic counters for processed and failed items.
 */
package com.selvotec.plugin.toolwindow.processes.runner

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.selvotec.plugin.toolwindow.processes.model.ProcessStatus
import java.util.concurrent.atomic.AtomicInteger

/**
 * Mutable runtime state for a registered command.
 */
class ProcessRuntime(val id: String, val console: ConsoleView)
{
	@Volatile var status: ProcessStatus = ProcessStatus.IDLE
	@Volatile var handler: ProcessHandler? = null
	@Volatile var stoppedByUser: Boolean = false

	val processed: AtomicInteger = AtomicInteger(0)
	val failed: AtomicInteger = AtomicInteger(0)
	/**
	 * Suited to the buffer that CommandOutputParser.onChunk keeps partial lines in; StringBuilder
	 * has no synchronization of its own.
	 */
	val lineBuffer: StringBuilder = StringBuilder()
}
