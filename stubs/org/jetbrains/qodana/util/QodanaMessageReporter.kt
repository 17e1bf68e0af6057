// Stand-in for the host (Qodana plug-in): only what the plug-in uses.
package org.jetbrains.qodana.util

interface QodanaMessageReporter {
    fun reportMessage(verbosityLevel: Int, text: String)

    fun reportError(message: String)

    companion object {
        /** Writes to the standard output and error streams of the Qodana run. */
        val DEFAULT: QodanaMessageReporter = object : QodanaMessageReporter {
            override fun reportMessage(verbosityLevel: Int, text: String) = println(text)

            override fun reportError(message: String) = System.err.println(message)
        }
    }
}
