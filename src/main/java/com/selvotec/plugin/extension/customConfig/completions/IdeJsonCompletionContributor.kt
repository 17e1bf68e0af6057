/*
 * Hooks ide.json editing into the IDE: a single class registers a completion provider and also
 * answers go-to-declaration requests. Both paths delegate to the shared ideJsonCompletionProvider,
 * so completion and navigation use the same property-path table. Completion is limited by the
 * element pattern, and navigation by the settings check and the provider's lookup.
 */
package com.selvotec.plugin.extension.customConfig.completions

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.editor.Editor
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class IdeJsonCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    init {
        // Applies to basic completion only, and only when the element sits inside a JSON string
        // literal in a file named exactly ide.json.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition
                .baseCondition()
                .inVirtualFile(PlatformPatterns.virtualFile().withName("ide.json"))
                .withParent(JsonStringLiteral::class.java),
            ideJsonCompletionProvider,
        )
    }

    override fun getGotoDeclarationTargets(
        sourceElement: PsiElement?,
        offset: Int,
        editor: Editor?,
    ): Array<PsiElement>? {
        if (null == sourceElement) return null
        // Navigation has no file-name check; only this settings switch and the provider's path
        // lookup limit it.
        if (LaravelIdeaSettings.getInstance(sourceElement.project).disabled()) return null
        return ideJsonCompletionProvider.getGotoDeclarationTargets(sourceElement, offset)
    }
}
