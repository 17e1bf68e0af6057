/*
 * Completes and resolves paths relative to the configured public directory. Completion lists names
 * from RecursiveFileTraverser. Navigation joins the directory with the cleaned typed text.
 */
package com.selvotec.plugin.files

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.files.path.RecursiveFileTraverser
import com.lorlalin.plugin_pack.strings.clearFileName
import icons.LaravelIcons

class LaravelPublicCompletion : StringCompletion {

  override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
    val publicDirectory = context.settings.state.publicDirectory
    // An empty setting resolves from the project root with no leading slash. "public" makes the
    // prefix "public/".
    val publicPrefix = if (publicDirectory.isNotEmpty()) "$publicDirectory/" else ""
    // The lookup may return a directory as well as a file, so folders can be navigation targets.
    val file = context.settings.getProjectPsiFileOrDirectory(publicPrefix + clearFileName(target.contents))
    return file?.let { listOf(it) }
  }

  override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
    val publicDirectory = context.settings.state.publicDirectory
    // With no resolvable public directory, nothing is offered.
    val publicDir = context.settings.getProjectFile(publicDirectory) ?: return
    RecursiveFileTraverser.INSTANCE.getFileNames(publicDir, context.settings).forEach {
      val lookup = SimpleLookup(it, LaravelIcons.laravel)
      set.addElement(lookup)
    }
  }
}
