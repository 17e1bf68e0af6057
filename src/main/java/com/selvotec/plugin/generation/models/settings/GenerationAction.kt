/*
 * Declares the action contract: running with an optional file, and availability, true by default.
 */
package com.selvotec.plugin.generation.models.settings

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class GenerationAction {
    abstract fun run(settings: LaravelIdeaSettings, file: VirtualFile?)

    open fun isAvailable(settings: LaravelIdeaSettings) = true
}
