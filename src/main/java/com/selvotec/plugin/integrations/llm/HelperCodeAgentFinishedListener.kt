/*
 * When an IDE agent finishes its work, this regenerates Laravel helper code for each project that
 * owns a file the agent touched. It does nothing if the global LLM setting is off. onAgentFinished
 * turns each change into local paths through getFilePaths and resolves them to files. It maps
 * those files to projects, removes duplicates and projects without Laravel settings, and runs
 * HelperCodeGeneration once per remaining project.
 */
package com.selvotec.plugin.integrations.llm

import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.ml.llm.chat.session.AgentFinishedFileChange
import com.intellij.ml.llm.chat.session.AgentFinishedListener
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.vfs.LocalFileSystem
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration

class HelperCodeAgentFinishedListener : AgentFinishedListener {
    override fun onAgentFinished(changes: List<AgentFinishedFileChange>) {
        if (!LaravelIdeaLlmSettings.instance.generateHelperCodeAfterAgentFinished) return

        // A Move contributes both its source and destination, so one move plus one edit yields
        // three paths.
        val filePaths = changes.flatMap(::getFilePaths)
        filePaths
            .mapNotNull(LocalFileSystem.getInstance()::findFileByPath)
            .flatMap(ProjectLocator.getInstance()::getProjectsForFile)
            .distinct()
            .mapNotNull { it?.laravelSettings() }
            .ifEmpty { return }
            .forEach { settings ->
                HelperCodeGeneration().runSilentlyIfPossible(settings, true)
            }
    }

    /**
     * Each path string goes through asLocalFilePath before lookup, and the when covers all four
     * change kinds.
     */
    private fun getFilePaths(change: AgentFinishedFileChange): List<String> {
        return when (change) {
            is AgentFinishedFileChange.Add -> listOf(change.path)
            is AgentFinishedFileChange.Remove -> listOf(change.path)
            is AgentFinishedFileChange.Edit -> listOf(change.path)
            is AgentFinishedFileChange.Move -> listOf(change.from, change.to)
        }.map(LocalFilePath::asLocalFilePath)
    }
}
