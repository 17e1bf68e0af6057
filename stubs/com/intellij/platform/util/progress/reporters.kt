// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform.util.progress

suspend fun <X> reportRawProgress(action: suspend (reporter: RawProgressReporter) -> X): X =
    action(object : RawProgressReporter {})
