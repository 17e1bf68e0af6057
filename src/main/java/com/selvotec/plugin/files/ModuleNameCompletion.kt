/*
 * Offers module names from the settings' module system and navigates from a name or alias to that
 * module's directory.
 */
package com.selvotec.plugin.files

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class ModuleNameCompletion : StringCompletion {
  override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
    val name = target.contents
    // The first module whose name or alias equals the text wins. Completion offers only names, but
    // navigation also accepts aliases.
    val module = context.settings.moduleSystem.modules.find { it.name == name || it.alias == name }
      ?: return null
    val moduleDirectory = context.settings.getProjectPsiDirectory(module.directory)

    // If the module's directory cannot be resolved, there is no target.
    return moduleDirectory?.let { listOf(moduleDirectory) }
  }

  override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
    context.settings.moduleSystem.modules.forEach {
      set.addElement(SimpleLookup(it.name, LaravelIcons.laravel))
    }
  }
}
