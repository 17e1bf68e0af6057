/*
 * Passes a generation request for a chosen directory to the generation's own runWithDirectory,
 * giving the New menu items and the Other... chooser one shared entry point.
 */
package com.selvotec.plugin.generation.actions

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

fun staticDirectoryGeneration(
    settings: LaravelIdeaSettings,
    generation: CodeGenerationSettings,
    directory: VirtualFile,
) {
    generation.runWithDirectory(settings, directory)
}
