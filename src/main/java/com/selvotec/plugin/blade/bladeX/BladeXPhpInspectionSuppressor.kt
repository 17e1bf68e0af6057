package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.psi.PsiElement
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.selvotec.plugin.blade.BladeSettings

class BladeXPhpInspectionSuppressor : InspectionSuppressor {

    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        if (!toolId.startsWith("Php"))
            return false

        if (element !is BladeFileImpl || !SUPPRESSED_PHP_INSPECTIONS.contains(toolId))
            return false

        return BladeSettings.getInstance(element.project)?.suppressPhpInspections ?: false
    }

    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> {
        return SuppressQuickFix.EMPTY_ARRAY
    }
}
