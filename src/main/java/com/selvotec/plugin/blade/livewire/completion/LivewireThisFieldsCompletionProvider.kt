/*
 * Completes and navigates $this->name references inside a Livewire component class. Both paths
 * share getComponentClass, which accepts only a field reference on $this inside a class that the
 * Livewire settings treat as a component, and only while those settings exist and are enabled.
 * Completion adds the extra this-fields the settings supply for that class. Go-to-declaration
 * looks up a method of the class with the referenced name.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.GotoHandler

class LivewireThisFieldsCompletionProvider : CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        result: CompletionResultSet
    ) {
        // The completion position is the name token, so its parent is the field reference that
        // gets checked.
        val (livewireSettings, phpClass) = getComponentClass(completionParameters.position.parent) ?: return
        result.addAllElements(livewireSettings.getAdditionalThisFields(phpClass))
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val (_, phpClass) = getComponentClass(sourceElement.parent) ?: return null
        // Only methods are searched, so a name that matches no method gives no target.
        val fn = phpClass.findMethodByName(sourceElement.text) ?: return null

        return arrayOf(fn)
    }

    private fun getComponentClass(element: PsiElement?): Pair<LivewireSettings, PhpClass>? {
        if (element !is FieldReference) {
            return null
        }

        val livewireSettings = LivewireSettings.getInstance(element.project) ?: return null
        if (!livewireSettings.enabled()) {
            return null
        }

        if ((element.classReference as? Variable)?.name != "this") {
            return null
        }

        // The nearest enclosing class is the one checked, so a reference outside any class yields
        // nothing.
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java) ?: return null
        if (!livewireSettings.isComponentClass(phpClass)) {
            return null
        }

        return livewireSettings to phpClass
    }
}
