/*
 * Extension helpers on VirtualFile that give a shortened project-relative location for display and
 * the file's whole content decoded as text.
 */
@file:JvmName("HelpersKt")

package com.selvotec.plugin.common.virtualFiles

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.cutFromCenter

fun VirtualFile.getFileLocationString(project: Project): String {
    val settings = LaravelIdeaSettings.getInstance(project)
    // Files outside the project give an empty string.
    val inProjectPath = settings.getInProjectPath(this) ?: return ""
    // cutFromCenter receives 60, and a null result also becomes "".
    return inProjectPath.cutFromCenter(60) ?: ""
}

/**
 * Always decodes as UTF-8, whatever charset the file declares.
 */
fun VirtualFile.getFullText(): String = contentsToByteArray().toString(Charsets.UTF_8)
