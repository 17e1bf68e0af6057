/*
 * Offers, inside an event class, to generate a listener class for that event. A class qualifies
 * when its FQN contains `\Events\` or the namespace part configured for the `createEvent`
 * generation. The handler uses the `createListener` generation settings and guesses namespaces
 * from the `createEvent` settings. It then opens a generation dialog with a default class name and
 * the event option pre-filled, and returns the dialog's result as the class name.
 */
package com.selvotec.plugin.misc.events

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringActionHandler
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.actions.BaseInClassGenerationAction
import com.selvotec.plugin.generation.actions.BaseInClassGenerationActionHandler
import com.selvotec.plugin.generation.actions.CodeGenerationFetch
import com.selvotec.plugin.generation.getCodeGenerationNamespacePart
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog

class GenerateListenerForEventAction : BaseInClassGenerationAction() {
	override fun getPhpClassAvailability(phpClass: PhpClass, settings: LaravelIdeaSettings): Boolean {
		// `App\Events\OrderShipped` qualifies through the literal `\Events\` check alone.
		val phpClassFQN = phpClass.fqn
		return  phpClassFQN.contains("\\Events\\") ||
				phpClassFQN.contains(getCodeGenerationNamespacePart(settings, "createEvent"))
	}
	override fun getHandler(dataContext: DataContext): RefactoringActionHandler {
		return Handler()
	}
	override fun getSettingsFetch(): CodeGenerationFetch {
		// This id must stay the same as the one passed to `Handler`'s constructor, or the action
		// and its handler would read different settings.
		return CodeGenerationFetch.FetchById("createListener")
	}

	private class Handler : BaseInClassGenerationActionHandler(CodeGenerationFetch.FetchById("createListener")) {
		/**
		 * Namespaces are guessed from the event generation settings rather than the listener's
		 * own.
		 */
		override fun getBaseSettingsIdForGuessNamespaces(): String
			= "createEvent"
		override fun checkPhpClass(phpClass: PhpClass): Boolean {
			// No extra check is made here; whether the action is offered is decided by
			// `getPhpClassAvailability`.
			return true
		}
		override fun getGenerationClassName(
			settings: LaravelIdeaSettings,
			generationSettings: CodeGenerationSettings,
			file: PsiFile?,
			phpClass: PhpClass
		): GenerationClassName? {
			return CodeGenerationDialog(
				settings = settings,
				generationSettings = generationSettings,
				openedFromFile = file?.virtualFile,
				defaultName = getPrefix(file, settings, generationSettings, phpClass) + phpClass.name,
				defaultOptionValues = mapOf(
					"createListener.event" to  phpClass.presentableFQN
				)
			).result
		}
	}
}
