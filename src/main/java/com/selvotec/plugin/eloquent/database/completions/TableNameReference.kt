/*
 * A reference over one range of a PHP string literal that offers table names as completions and
 * resolves to no element.
 */
package com.selvotec.plugin.eloquent.database.completions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.references.RangedStringReference
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class TableNameReference(literal: StringLiteralExpression, begin: Int, end: Int) :
    RangedStringReference(literal, begin, end) {
    override fun resolve(): PsiElement? = null
    override fun getCanonicalText() = "Database table"
    /**
     * The variants are whatever DatabaseTableCompletion returns for this project's settings,
     * turned into an array.
     */
    override fun getVariants(): Array<Any> = DatabaseTableCompletion.getCompletions(
        LaravelIdeaSettings.getInstance(literal.project)
    ).toTypedArray()
}
