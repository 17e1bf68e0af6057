// Stand-in for the host (AI Assistant plug-in): only what the plug-in uses.
package com.intellij.ml.llm.chat.session

interface AgentFinishedListener {
    fun onAgentFinished(changes: List<AgentFinishedFileChange>)
}
