// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform.util.progress

interface RawProgressReporter {
    fun text(text: String?) {}

    fun details(details: String?) {}

    fun fraction(fraction: Double?) {}
}
