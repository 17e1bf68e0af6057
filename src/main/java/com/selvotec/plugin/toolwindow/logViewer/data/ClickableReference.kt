/*
 * Kinds of link target a log entry can carry; a file-and-line target resolves to an editor
 * position.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.navigation.ContainerLogPathResolver

sealed interface ClickableReference {
    data class ClassName(val fqn: String) : ClickableReference
    data class Url(val url: String) : ClickableReference
    data class MetadataValueView(val key: String, val value: String) : ClickableReference
    data class FileLineRef(val file: String, val line: Int) : ClickableReference {
        fun toOpenFileDescriptor(settings: LaravelIdeaSettings): OpenFileDescriptor? {
            // Tried in order: project file, path in the settings file system, then container path
            // mapping; null if all miss.
            val file = settings.getProjectFile(file)
                ?: settings.fileSystem?.findFileByPath(file)
                ?: ContainerLogPathResolver(settings.project).resolveLocal(file)
                ?: return null

            return OpenFileDescriptor(settings.project, file, line - 1, 0)
        }
    }
}
