// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.declarative

class HintFormat private constructor() {
    companion object {
        val default: HintFormat = HintFormat()
    }
}
