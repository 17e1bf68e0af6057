/*
 * Receives progress updates as a main text, a details text and a fraction.
 */
package com.selvotec.plugin.common.threading

interface ProgressTextReporter {
    fun updateText(text: String)

    fun updateDetails(details: String)

    fun updateFraction(fraction: Double)
}
