/*
 * Forwards text, detail and fraction updates from ProgressTextReporter to an IntelliJ coroutine
 * RawProgressReporter, so suspend tasks report progress through the shared interface.
 */
package com.selvotec.plugin.common.threading

import com.intellij.platform.util.progress.RawProgressReporter

/**
 * Отображение состояния задачи для suspend задач
 */
class CoroutineProgressTextReporter(private val progress: RawProgressReporter) : ProgressTextReporter {

    override fun updateText(text: String) {
        progress.text(text)
    }

    override fun updateDetails(details: String) {
        progress.details(details)
    }

    override fun updateFraction(fraction: Double) {
        progress.fraction(fraction)
    }
}
