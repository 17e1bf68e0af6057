/*
 * A contract for what $this exposes in a Blade file: lookup elements for completing its fields,
 * and the declarations that a field name navigates to.
 */
package com.selvotec.plugin.blade.variables

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface BladeThisMembersProvider {
    fun getThisFields(
        settings: LaravelIdeaSettings,
        bladeFile: PsiFile,
    ): Collection<LookupElement>

    fun goToThisFieldDeclaration(
        settings: LaravelIdeaSettings,
        bladeFile: PsiFile,
        fieldName: String,
    ): List<PsiElement>
}
