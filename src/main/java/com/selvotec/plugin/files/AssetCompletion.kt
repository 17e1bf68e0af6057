/*
 * Completes and resolves asset paths relative to the public directory set in the settings state.
 * complete offers every file name found under that directory. getGotoTargets normalises the typed
 * text and looks it up beneath the same directory.
 */
package com.selvotec.plugin.files

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.virtualFiles.FilteringRecursiveFileVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class AssetCompletion : StringCompletion {

  override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
    // Backslashes become slashes, runs of slashes collapse and leading slashes are dropped, so
    // "\css//app.css" becomes "css/app.css".
    val path = target.contents.replace("\\", "/").replace("/+".toRegex(), "/").trimStart('/')
    val file = context.settings.getProjectPsiFile(context.settings.state.publicDirectory + '/' + path) ?: return null
    return listOf(file)
  }

  override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
    getAllAssetFiles(context.settings).forEach {
      set.addElement(SimpleLookup(it, LaravelIcons.mix))
    }
  }


  fun getAllAssetFiles(settings: LaravelIdeaSettings): List<String> {
    // If the setting does not resolve to a project file, no assets are offered.
    val publicDirectory = settings.getProjectFile(settings.state.publicDirectory) ?: return emptyList()

    return FilteringRecursiveFileVisitor
      .getFiles(publicDirectory, "")
      .filterNot { it.first.startsWith(".") }
      .map { it.first }
  }

}
