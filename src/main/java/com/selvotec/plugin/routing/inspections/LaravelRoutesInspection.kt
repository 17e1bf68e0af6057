/*
 * Reports problems with route targets written as PHP string literals, but only in files whose
 * virtual file passes isRouteFile and only while the plugin settings are enabled. Each literal is
 * handed to the route completion references, and every reference they produce is resolved. An
 * unresolved arrayed-action or method reference gets an "Unknown method" warning with a fix that
 * creates the method, provided the name is a plain identifier. Any resolved target is passed to
 * processTargetElement, which flags deprecated elements and classes that cannot be instantiated.
 */
package com.selvotec.plugin.routing.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.RoutesCompletion
import com.selvotec.plugin.routing.helpers.isRouteFile
import com.selvotec.plugin.routing.references.RouteArrayedActionReference
import com.selvotec.plugin.routing.references.route.BaseRouteReference
import com.selvotec.plugin.routing.references.route.RouteMethodReference

class LaravelRoutesInspection : PhpInspection() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val settings = LaravelIdeaSettings.getInstance(holder.project)
        // With the plugin disabled, no visitor is built, so no literal is ever examined.
        if (settings.disabled()) return PhpElementVisitor.EMPTY

        // An in-memory file has no virtual file, so the null-safe call yields null, which is not
        // true, and the file is skipped.
        if (!(holder.file.virtualFile?.isRouteFile() == true)) return PsiElementVisitor.EMPTY_VISITOR

        return object : PhpElementVisitor() {
            override fun visitPhpStringLiteralExpression(literal: StringLiteralExpression) {
                // Any Throwable raised while matching or resolving is swallowed, so a failing
                // literal simply produces no problems.
                try {
                    // Each completion that matches this literal supplies a context, and the
                    // references it builds are bound to this literal as their target.
                    RoutesCompletion.references.processCompletions(literal) { context, completion ->
                        completion.references(context, PhpStringLiteralTarget(literal)).forEach { reference ->
                            if (reference is RouteArrayedActionReference) {
                                val resolved = reference.resolve() ?: run {
                                    // Names that are not plain identifiers are skipped without a
                                    // warning, because no method could be created for them.
                                    val methodName = getNormalizedMethodName(literal.contents) ?: return@forEach
                                    holder.registerProblem(
                                        literal,
                                        "Unknown method",
                                        ProblemHighlightType.WARNING,
                                        CreateRouteMethodFix(literal, reference.controllerClassFqn, methodName)
                                    )

                                    // Returning here skips processTargetElement, since an
                                    // unresolved reference has no target to inspect.
                                    return@forEach
                                }

                                processTargetElement(resolved, holder, reference)
                            } else if (reference is RouteMethodReference) {
                                val resolved = reference.resolve() ?: run {
                                    // Without a controller class name there is no class for the
                                    // fix to add the method to, so nothing is reported.
                                    val classFqn = reference.controllerClassFqn ?: return@forEach
                                    val methodName = getNormalizedMethodName(reference.getMethodName()) ?: return@forEach
                                    // Passing rangeInElement highlights only the reference's part
                                    // of the literal, whereas the arrayed case above highlights
                                    // the whole literal.
                                    holder.registerProblem(
                                        literal,
                                        reference.rangeInElement,
                                        "Unknown method",
                                        CreateRouteMethodFix(literal, classFqn, methodName)
                                    )

                                    return@forEach
                                }

                                processTargetElement(resolved, holder, reference)
                            } else if (reference is BaseRouteReference) {
                                // Other route references are only checked once they resolve;
                                // unresolved ones are never reported here.
                                val resolved = reference.resolve()
                                if (resolved != null) {
                                    processTargetElement(resolved, holder, reference)
                                }
                            }
                        }
                    }
                } catch (_: Throwable) {
                }
            }
        }
    }

    private fun processTargetElement(
        resolved: PsiElement,
        holder: ProblemsHolder,
        reference: PsiReference
    ) {
        // The label depends on the element's type: a Method gives "Deprecated method", a PhpClass
        // gives "Deprecated class", and anything else gives "Deprecated route".
        if (resolved is PhpNamedElement && resolved.isDeprecated) {
            holder.registerProblem(
                reference,
                "Deprecated ${if (resolved is Method) "method" else if (resolved is PhpClass) "class" else "route"}",
                ProblemHighlightType.LIKE_DEPRECATED
            )
        }

        if (resolved is PhpClass){
            // For an abstract class the message reads "An abstract class should not be a route
            // target"; a concrete class returns from the else branch with no problem.
            val wrongType = when {
                resolved.isAbstract -> "An abstract class"
                resolved.isInterface -> "An interface"
                resolved.isTrait -> "A trait"
                else -> return
            }

            holder.registerProblem(reference, "$wrongType should not be a route target", ProblemHighlightType.WARNING)
        }
    }

    /**
     * For example, "index" is returned unchanged, while "show-item" and the empty string give
     * null, because the pattern requires one or more letters, digits or underscores.
     */
    private fun getNormalizedMethodName(name: String) = if(name.matches("^[A-Za-z0-9_]+$".toRegex())) name else null
}
