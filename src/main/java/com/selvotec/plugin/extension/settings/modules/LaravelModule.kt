/*
 * Module record: name, alias and directory, with the directory's in-project path taken from the
 * settings.
 */
package com.selvotec.plugin.extension.settings.modules

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LaravelModule(val name: String, val alias: String, val directory: VirtualFile) {
    fun getProjectPath(settings: LaravelIdeaSettings) = settings.getInProjectPath(directory)
}
