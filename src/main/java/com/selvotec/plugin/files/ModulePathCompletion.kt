/*
 * Completes and resolves paths under Modules/<name>, taking the name from the string value of the
 * call's first argument.
 */
package com.selvotec.plugin.files

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.files.path.RecursiveFileTraverser
import com.lorlalin.plugin_pack.strings.clearFileName
import icons.LaravelIcons

class ModulePathCompletion : StringCompletion {
	/**
	 * Null when that argument has no string value; otherwise a list with the file at
	 * Modules/<name>/<cleaned path>, empty if absent.
	 */
	override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
		val moduleName = context.getParameter(0).getStringValue()?.value ?: return null

		val path = clearFileName(target.contents)

		return listOfNotNull(
			context.settings.getProjectPsiFile("Modules/$moduleName/$path")
		)
	}

	override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
		// Adds nothing when the name or module folder is missing; each recursively found name n is
		// offered as /n.
		val moduleName = context.getParameter(0)?.getStringValue()?.value ?: return

		val moduleDir = context.settings.getProjectFile("Modules/$moduleName") ?: return

		RecursiveFileTraverser.INSTANCE.getFileNames(moduleDir, context.settings).forEach {
			set.addElement(SimpleLookup("/$it", LaravelIcons.laravel))
		}
	}
}
