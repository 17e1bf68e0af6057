// Stand-in for the host (AI Assistant plug-in): only what the plug-in uses.
package com.intellij.ml.llm.privacy

/** A string that is known to be safe to send to the AI service. */
class PSString(private val value: String) {
    override fun toString(): String = value
}
