/*
 * Offers icon names as string completions and resolves a name to its SVG file for navigation, both
 * through the project's BladeIconsPackage service; each method does nothing when that service is
 * missing or not enabled.
 */
package com.selvotec.plugin.blade.bladeIcons

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class BladeIconStringCompletion: StringCompletion {
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val component = context.project.getService(BladeIconsPackage::class.java)

        if (component?.enabled() != true) return null

        // Returns null, not an empty list, when no SVG file matches the string.
        return listOf(component.icons.getFileByIconName(target.contents) ?: return null)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val component = context.project.getService(BladeIconsPackage::class.java)

        if (component?.enabled() != true) return

        // Each access to icons rescans every icon set, so each completion call walks the icon
        // directories again.
        for (icon in component.icons.icons) {
            set.addElement(SimpleLookup(icon, LaravelIcons.blade))
        }
    }
}
