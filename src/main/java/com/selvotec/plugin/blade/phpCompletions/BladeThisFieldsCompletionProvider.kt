/*
 * Completes and resolves `$this->member` in Blade files by asking each enabled package or
 * additional-support entry that implements BladeThisMembersProvider. getFieldReference is the gate
 * shared by both paths. Both then join enabled packages with additional support, keep only
 * providers, and flatten whatever each one returns.
 */
package com.selvotec.plugin.blade.phpCompletions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.variables.BladeThisMembersProvider
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings

class BladeThisFieldsCompletionProvider: CompletionProvider<CompletionParameters>(), GotoHandler {
    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        result: CompletionResultSet
    ) {
        val fieldReference = completionParameters
            .position
            .let { getFieldReference(it) }
            ?: return

        // Completion stops without suggestions if this yields null.
        val currentFile = getContainingBladeFile(fieldReference) ?: return

        val settings = LaravelIdeaSettings.getInstance(fieldReference.project)

        (settings.packages.enabledPackages() + settings.packages.enabledAdditionalSupport())
            .asSequence()
            .filterIsInstance(BladeThisMembersProvider::class.java)
            .flatMap { it.getThisFields(settings, currentFile) }
            .toList()
            .also { result.addAllElements(it) }
    }

    override fun getGotoDeclarationTargets(
        sourceElement: PsiElement,
        offset: Int
    ): Array<PsiElement>? {
        val fieldReference = getFieldReference(sourceElement) ?: return null

        val currentFile = getContainingBladeFile(fieldReference) ?: return null

        // Navigation reads settings through laravelSettings(); a null result means no targets,
        // while completion uses getInstance directly.
        val settings = fieldReference
            .project
            .laravelSettings() ?: return null

        val fieldName = fieldReference.name ?: return null

        // When no provider finds a declaration, this returns an empty array rather than null.
        return (settings.packages.enabledPackages() + settings.packages.enabledAdditionalSupport())
            .asSequence()
            .filterIsInstance(BladeThisMembersProvider::class.java)
            .flatMap {
                it.goToThisFieldDeclaration(settings, currentFile, fieldName)
            }
            .toList()
            .toTypedArray()
    }

    /**
     * Given `$this->title` in `show.blade.php`, the identifier's parent is a MemberReference on
     * `$this`, so it is returned. `$user->title` gives null, and so does the same code in
     * `show.php`.
     */
    private fun getFieldReference(targetElement: PsiElement): MemberReference? {
        val memberRef = targetElement.parent as? MemberReference ?: return null
        val currentFile = memberRef.containingFile ?: return null

        if (!currentFile.name.endsWith(".blade.php")) {
            return null
        }

        // A class reference that is not a Variable, such as a call result, casts to null. null
        // never equals "this", so it is rejected.
        if (memberRef.classReference.let { it as? Variable }?.name != "this") {
            return null
        }

        return memberRef
    }
}
