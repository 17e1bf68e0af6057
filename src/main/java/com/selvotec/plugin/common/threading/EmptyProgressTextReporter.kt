package com.selvotec.plugin.common.threading

/**
 * Никому не покажет текущий статус
 */
class EmptyProgressTextReporter : ProgressTextReporter {

    /**
     * All calls are discarded, so code can report progress without checking whether anything
     * displays it.
     */
    override fun updateText(text: String) {
        // ignore
    }

    override fun updateDetails(details: String) {
        // ignore
    }

    override fun updateFraction(fraction: Double) {
        // ignore
    }
}
