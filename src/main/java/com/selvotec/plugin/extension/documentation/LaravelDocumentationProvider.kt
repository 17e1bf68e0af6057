/*
 * Supplies IDE documentation links for PHP methods of Laravel classes. getUrlFor first rejects
 * non-method elements, disabled plugin settings and non-public methods, and then getDocUrl maps
 * the method's class and name to a page and anchor under the docs base. A null from either stage
 * means no link is offered. Validation methods are checked first, then support collections,
 * Eloquent collections and query builders.
 */
package com.selvotec.plugin.extension.documentation

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.validation.getStandardRulesFromMethod

class LaravelDocumentationProvider : DocumentationProvider {
    private val documentationUrl = "https://laravel.com/docs/"

    override fun getUrlFor(element: PsiElement, originalElement: PsiElement?): List<String>? {
        val method = element as? Method ?: return null

        if (LaravelIdeaSettings.getInstance(method.project).disabled()) {
            return null
        }

        if (!method.modifier.isPublic) {
            return null
        }

        // A method whose class matches none of the handled cases gives null here, so no link is
        // shown.
        val docUrl = getDocUrl(method) ?: return null

        return mutableListOf(docUrl)
    }

    private fun getDocUrl(method: Method): String? {
        val methodName = method.name
        val classFqn = method.containingClass?.fqn ?: return null

        // Only methods on ValidatesAttributes or Validator use the rule anchors; any other
        // validate* method falls through to the class checks below.
        if (methodName.startsWith("validate")) {
            val className = classFqn.getClassNameFromFqn()

            if (className == "ValidatesAttributes" || className == "Validator") {
                // Only the method's first standard rule picks the anchor, and a method with no
                // rules gives no link.
                val firstRule = getStandardRulesFromMethod(method).firstOrNull()?.name ?: return null
                // Rule names use underscores while the anchors use hyphens, so required_if becomes
                // #rule-required-if.
                val ruleDocAnchor = firstRule.replace('_', '-')
                // These two rules have anchors without the rule- prefix, unlike every other rule.
                val anchor = when (ruleDocAnchor) {
                    "multiple-of" -> "#multiple-of"
                    "sometimes" -> "#validating-when-present"
                    else -> "#rule-$ruleDocAnchor"
                }

                return "${documentationUrl}validation$anchor"
            }
        }
        return when {
            classFqn.equals("\\Illuminate\\Support\\Collection") ->
                documentationUrl + "collections#method-" + methodName.lowercase()

            classFqn.equals("\\Illuminate\\Database\\Eloquent\\Collection") || classFqn.equals(EloquentSpecificClasses.baseCollectionFqn) || classFqn.endsWith(
                "_C"
            ) -> {
                // Names in this set keep their case on the Eloquent page. Any other name falls
                // back to the lowercased collections anchor, so groupBy gives
                // collections#method-groupby.
                if (methodName in eloquentCollectionDocumentationMethods) {
                    documentationUrl + "eloquent-collections#method-" + methodName
                } else {
                    documentationUrl + "collections#method-" + methodName.lowercase()
                }
            }

            classFqn.equals(EloquentSpecificClasses.queryBuilderFqn) ||
                    classFqn.equals(EloquentSpecificClasses.eloquentBuilderFqn) ||
                    classFqn.equals(EloquentSpecificClasses.baseBuilderFqn) ||
                    classFqn.endsWith("_QB") -> {
                // All builder methods share one page and get no per-method anchor.
                documentationUrl + "queries"
            }

            else -> null
        }
    }

    private val eloquentCollectionDocumentationMethods = setOf(
        "append",
        "contains",
        "diff",
        "except",
        "find",
        "fresh",
        "intersect",
        "load",
        "loadMissing",
        "modelKeys",
        "makeVisible",
        "makeHidden",
        "only",
        "toQuery",
        "unique",
    )
}
