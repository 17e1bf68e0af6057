package com.selvotec.plugin.integrations.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Finds the project's Docker Compose file in the Laravel root, in the order Docker Compose itself prefers. */
object DockerComposeLocator {
    private val composeFileNames = listOf("compose.yaml", "compose.yml", "docker-compose.yaml", "docker-compose.yml")

    fun findComposeFile(project: Project): VirtualFile? {
        val settings = LaravelIdeaSettings.getInstance(project)
        return composeFileNames.firstNotNullOfOrNull { settings.getProjectFile(it) }
    }
}
