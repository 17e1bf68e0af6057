/*
 * Completes and resolves file names under the translation default path taken from
 * LaravelIdeaSettings. Both methods find that directory through getDirectory. complete lists names
 * from RecursiveFileTraverser. getGotoTargets cleans the typed text with clearFileName and
 * resolves it relative to the directory into a PSI file.
 */
package com.selvotec.plugin.files

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.files.path.RecursiveFileTraverser
import com.lorlalin.plugin_pack.strings.clearFileName
import icons.LaravelIcons

class LaravelLangPathCompletion : StringCompletion {

  override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
    val directory = getDirectory(context.project) ?: return null
    // A missing directory or an unmatched path gives null, so there is no navigation target.
    val file = directory.findFileByRelativePath(clearFileName(target.contents)) ?: return null

    // Only the found file is returned as the single target.
    return PsiManager.getInstance(context.project).findFile(file)?.let { listOf(it) }
  }

  override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
    // If the directory cannot be found, complete returns before adding anything.
    RecursiveFileTraverser.INSTANCE.getFileNames(getDirectory(context.project) ?: return, context.settings).forEach {
      val lookup = SimpleLookup(it, LaravelIcons.laravel)
      set.addElement(lookup)
    }
  }

  /**
   * Settings are read from the project here rather than from the completion context.
   */
  private fun getDirectory(project: Project): VirtualFile? {
    val settings = LaravelIdeaSettings.getInstance(project)
    return settings.getProjectFile(settings.translation.defaultPath)
  }
}
