/*
 * Suppresses a fixed set of HTML/XML inspections in projects that have a Blade component manager,
 * and offers no suppress quick fixes of its own.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeSuppressionProvider : InspectionSuppressor {
    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> =
        SuppressQuickFix.EMPTY_ARRAY

    override fun isSuppressedFor(element: PsiElement, inspectionId: String): Boolean {
        LaravelIdeaSettings.getInstance(element.project).bladeComponentManager ?: return false
        // Without a Blade component manager nothing is suppressed. The four tag-related IDs are
        // always hidden, and unknown-attribute warnings are hidden only when Livewire settings
        // exist and report enabled.
        when (inspectionId) {
            "HtmlUnknownTag", "XmlUnboundNsPrefix", "CheckEmptyScriptTag", "RequiredAttributes" -> return true
            "HtmlUnknownAttribute" -> return LivewireSettings.getInstance(element.project)?.enabled() == true
            else -> return false
        }
    }
}
