// Stand-in for the host (AI Assistant plug-in): only what the plug-in uses.
package com.intellij.ml.llm.chat.session

/** A file change made by the agent, with paths as the agent reports them. */
sealed interface AgentFinishedFileChange {
    data class Add(val path: String) : AgentFinishedFileChange

    data class Remove(val path: String) : AgentFinishedFileChange

    data class Edit(val path: String) : AgentFinishedFileChange

    data class Move(val from: String, val to: String) : AgentFinishedFileChange
}
