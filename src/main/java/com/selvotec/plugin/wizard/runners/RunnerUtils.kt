/*
 * Builds a ProcessListener that collects a process's output chunks, advances a four-frame spinner
 * in the indicator's secondary text for each chunk, and writes the collected text to the log in
 * one call when the process terminates.
 */
package com.selvotec.plugin.wizard.runners

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.lorlalin.plugin_pack.nullize

fun processListener(indicator: ProgressIndicator, log: InstallationLog) = object : ProcessListener {

    private var progress: Int = 0
    private val spinner = listOf("|", "/", "-", "\\")
    private val textCollector = StringBuilder()

    override fun processTerminated(event: ProcessEvent) {
        log.log(textCollector.toString().trimIndent())
    }

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        event.text.nullize()?.let {
            textCollector.append(it)
            // progress counts chunks, and the spinner frame shown is (progress + 1) % 4, so the
            // first chunk shows "-".
            progress++
            indicator.text2 = spinner[(progress + 1) % spinner.size]
        }
    }

}
