/*
 * Gives PHP string literals used as route names a symbol reference. The literal is searched for a
 * RouteNameMethodCompletion context under RouteNameCompletion.nameMethodCompletion, and a hit
 * becomes one RouteNameUsageReference. Any other literal returns null, meaning no references.
 */
package com.selvotec.plugin.routing.symbols

import com.intellij.model.psi.PsiSymbolReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.findCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.symbols.StringLiteralSymbolReferences
import com.selvotec.plugin.routing.RouteNameCompletion
import com.selvotec.plugin.routing.completions.RouteNameMethodCompletion

class RouteNameReferences : StringLiteralSymbolReferences {
    override fun getReferences(settings: LaravelIdeaSettings, literal: StringLiteralExpression): Collection<PsiSymbolReference>? {
        val result = literal.findCompletion<RouteNameMethodCompletion>(RouteNameCompletion.nameMethodCompletion)
        return if (result != null) listOf(RouteNameUsageReference(result, literal)) else null
    }
}
