/*
 * Creates an empty module directory named after the class name under the configured modules root,
 * then reports success with an info notification. It fails with CodeGenerationFailed when the root
 * cannot be resolved, when an entry of that name exists, or when directory creation throws
 * IOException.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.models.GenerationClassName
import java.io.IOException

class NewModuleCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {
    override fun generateCode() {
        val dir = settings.getProjectFile(settings.state.directoryModuleSystemRoot)
            ?: throw CodeGenerationFailed("Modules root directory '${settings.state.directoryModuleSystemRoot}' not found")

        // findChild also matches plain files, so any existing entry with this name blocks
        // creation.
        if (dir.findChild(generationClassName.className) != null) {
            throw CodeGenerationFailed("Module ${generationClassName.className} already exists")
        }
        try {
            dir.createChildDirectory(this@NewModuleCodeGenerator, generationClassName.className)
        } catch (e: IOException) {
            throw CodeGenerationFailed("Internal error: ${e.message ?: "empty"}")
        }

        showNotificationInfo(settings.project, "New module", "Module ${generationClassName.className} has been created!")
    }

}
