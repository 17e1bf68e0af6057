/*
 * Runs commands per project and tracks each one by command id in a ProcessRuntime that holds its
 * console, handler, status and counters, and outlives a single run. startProcess checks the
 * command and builds a handler through ProcessLauncher; attachAndStart then resets the runtime,
 * attaches the console and adds a listener that turns stdout into processed and failed counts and
 * sets the final status on termination. Listeners are called later through invokeLater, and bursts
 * of stats changes are merged into one pass. Runtime fields are changed under
 * synchronized(runtime), while the counters are atomics.
 */
package com.selvotec.plugin.toolwindow.processes.runner

import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.toolwindow.processes.model.ProcessCommand
import com.selvotec.plugin.toolwindow.processes.model.ProcessStatus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent

@Service(Service.Level.PROJECT)
class ProcessService(
    private val project: Project,
) : Disposable {
    /**
     * Entries stay after a process ends, so the console and last counts remain until
     * destroyProcess removes them.
     */
    private val processes = ConcurrentHashMap<String, ProcessRuntime>()
    /**
     * Iterated only inside invokeLater blocks.
     */
    private val listeners = mutableListOf<Listener>()
    /**
     * True while a stats flush is queued, so at most one flush is pending at a time.
     */
    private val statsChanged = AtomicBoolean(false)
    /**
     * Ids whose counters changed since the last flush; output threads add to it while the queued
     * flush drains it.
     */
    private val dirtyStatIds = java.util.Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    interface Listener {
        fun onStateChanged(id: String)
        fun onStatsChanged(id: String)
    }

    fun addListener(listener: Listener) = listeners.add(listener)

    fun removeListener(listener: Listener) = listeners.remove(listener)

    /**
     * Unknown ids report IDLE, so a command never started looks the same as one that ended cleanly
     * or was stopped.
     */
    fun statusOf(id: String): ProcessStatus = processes[id]?.status ?: ProcessStatus.IDLE

    fun isRunning(id: String): Boolean = statusOf(id) == ProcessStatus.RUNNING

    fun processedCount(id: String): Int = processes[id]?.processed?.get() ?: 0

    fun failedCount(id: String): Int = processes[id]?.failed?.get() ?: 0

    fun runningCount(): Int = processes.values.count { it.status == ProcessStatus.RUNNING }

    fun getConsole(id: String): JComponent? = processes[id]?.console?.component

    fun clearConsole(id: String) {
        processes[id]?.console?.clear()
    }

    fun startProcess(command: ProcessCommand) {
        if (isRunning(command.id)) return

        if (command.command.isBlank()) {
            showNotificationWarning(project, "Running failed", "Command is empty")
            return
        }

        // A null handler ends the start here without any notice from this method.
        val handler = ProcessLauncher.forType(command.type).buildHandler(project, command.command) ?: return

        attachAndStart(command, handler)
    }

    fun stopProcess(id: String) {
        val runtime = processes[id] ?: return
        val handler = runtime.handler ?: return

        // Repeated stop calls print the banner only once.
        if (!runtime.stoppedByUser) {
            runtime.console.print("\n=== Process stopped by user ===\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        }
        // Read in processTerminated, so a user stop ends as IDLE whatever the exit code.
        runtime.stoppedByUser = true
        handler.destroyProcess()
        notifyStateChanged(id)
    }

    fun destroyProcess(id: String) {
        // Removing the entry first makes statusOf return IDLE at once and lets a later start
        // create a fresh runtime and console.
        val runtime = processes.remove(id) ?: return
        val handler = runtime.handler
        if (handler != null && !handler.isProcessTerminated) {
            // The console is disposed only once the process has terminated.
            handler.addProcessListener(object : ProcessListener {
                override fun processTerminated(event: ProcessEvent) {
                    Disposer.dispose(runtime.console)
                }
            })
            handler.destroyProcess()
        } else {
            Disposer.dispose(runtime.console)
        }
    }

    fun startAll(commands: List<ProcessCommand>) {
        commands.forEach { startProcess(it) }
    }

    fun stopAll() {
        processes.keys.forEach { stopProcess(it) }
    }

    private fun attachAndStart(command: ProcessCommand, handler: ProcessHandler) {
        // A repeated run of the same id reuses the earlier console.
        val runtime = getOrCreate(command.id)
        val outputParser = CommandOutputParser.forCommand(command)

        // Under the same lock as processTerminated, so an old handler's termination cannot
        // interleave with this reset.
        synchronized(runtime) {
            runtime.handler = handler
            runtime.stoppedByUser = false
            runtime.lineBuffer.setLength(0)
            runtime.processed.set(0)
            runtime.failed.set(0)
            runtime.status = ProcessStatus.RUNNING
        }

        runtime.console.attachToProcess(handler)

        handler.addProcessListener(object : ProcessListener {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                // Commands without a parser still show output; only counting is skipped.
                if (outputParser == null) return
                val text = event.text ?: return
                if (!ProcessOutputType.isStdout(outputType)) return

                // The parser edits lineBuffer, which is reset under this same lock at the start of
                // a run.
                val changed = synchronized(runtime) {
                    outputParser.onChunk(text, runtime.lineBuffer)
                }

                // With the queue worker parser, the chunk "a DONE\nb FAIL\npart" gives processed 1
                // and failed 1 and leaves "part" buffered.
                if (changed.processed != 0 || changed.failed != 0) {
                    runtime.processed.addAndGet(changed.processed)
                    runtime.failed.addAndGet(changed.failed)
                    scheduleStatsUpdate(command.id)
                }
            }

            override fun processTerminated(event: ProcessEvent) {
                synchronized(runtime) {
                    // Skips a late termination from an earlier handler so it cannot clear a newer
                    // run or overwrite its RUNNING status.
                    if (runtime.handler !== handler) return
                    runtime.handler = null
                    // Exit code 1 after a user stop gives IDLE, exit code 1 without a stop gives
                    // FAILED, and exit code 0 gives IDLE.
                    runtime.status = if (runtime.stoppedByUser || event.exitCode == 0) {
                        ProcessStatus.IDLE
                    } else {
                        ProcessStatus.FAILED
                    }
                }
                notifyStateChanged(command.id)
            }
        })

        // The listeners are added before startNotify, so no early output or termination event is
        // missed.
        handler.startNotify()
        notifyStateChanged(command.id)
    }

    /**
     * computeIfAbsent builds at most one console per id, even when starts overlap.
     */
    private fun getOrCreate(id: String): ProcessRuntime = processes.computeIfAbsent(id) {
        val console = TextConsoleBuilderFactory
            .getInstance()
            .createBuilder(project)
            .console

        // The console is disposed together with this service.
        Disposer.register(this, console)

        ProcessRuntime(
            id = id,
            console = console,
        )
    }

    private fun notifyStateChanged(id: String) {
        if (project.isDisposed) return
        invokeLater {
            if (project.isDisposed) return@invokeLater

            listeners.forEach {
                it.onStateChanged(id)
            }
        }
    }

    private fun scheduleStatsUpdate(id: String) {
        dirtyStatIds.add(id)
        // Only the first change since the last flush queues a UI task; later ids just join
        // dirtyStatIds.
        if (!statsChanged.compareAndSet(false, true)) return
        if (project.isDisposed) return

        invokeLater {
            if (project.isDisposed) return@invokeLater
            // Cleared before the drain, so an id added after the snapshot schedules a new flush
            // instead of waiting.
            statsChanged.set(false)
            // Removes only the ids in the snapshot and keeps any added meanwhile for the next
            // flush.
            val ids = dirtyStatIds.toList().also { dirtyStatIds.removeAll(it.toSet()) }
            for (id in ids) {
                listeners.forEach {
                    it.onStatsChanged(id)
                }
            }
        }
    }

    override fun dispose() {
        // Kills only the live processes; the consoles are disposed through their Disposer
        // registration with this service.
        processes.values.forEach { it.handler?.destroyProcess() }
        processes.clear()
    }
}
