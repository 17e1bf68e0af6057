/*
 * A reference over one range of a PHP string literal that offers the columns of one table as
 * completions and resolves to no element.
 */
package com.selvotec.plugin.eloquent.database.completions

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.references.RangedStringReference
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class TableFieldReference(literal: StringLiteralExpression, private val tableName: String, begin: Int, end: Int) :
    RangedStringReference(literal, begin, end) {
    override fun resolve(): PsiElement? = null
    override fun getCanonicalText() = "Database field"
    /**
     * Reads the project's tables through the settings and looks up tableName; an unknown table or
     * null field list gives an empty array.
     */
    override fun getVariants(): Array<Any> = DatabaseCompletions.getProjectTables(
        LaravelIdeaSettings.getInstance(literal.project)
    ).findTable(tableName)?.fields?.map {
        // Each lookup carries only the column name.
        SimpleLookup(it.name)
    }.orEmpty().toTypedArray()
}
