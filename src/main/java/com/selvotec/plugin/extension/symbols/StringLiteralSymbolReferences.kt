package com.selvotec.plugin.extension.symbols

import com.intellij.model.psi.PsiSymbolReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Gives the symbol references of a PHP string literal: config keys, translation keys, route names. */
interface StringLiteralSymbolReferences {
    fun getReferences(settings: LaravelIdeaSettings, literal: StringLiteralExpression): Collection<PsiSymbolReference>?
}
