/*
 * Walks a PSI subtree and collects pairs of a prefixed string key and the element it came from,
 * for PHP method calls, `env` function calls and attributes that register named things such as
 * validation rules, gates, macros or Blade directives. The singleton holds one handler per kind,
 * each with its own key prefix. `findAllCustomMethods` dispatches each visited element by its PSI
 * kind and then by its name or attribute fqn. Every handler appends into the one shared list, so
 * the list order follows traversal order. The `indexing` flag reaches only the handlers whose
 * `process` takes it.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

object CustomMethods {
    /**
     * Index ID with string keys and `Unit` values, so a key's value carries no data.
     */
    val INDEX_KEY = ID.create<String, Unit>("selvotec.custom_method_calls")

    /**
     * The three-argument constructor expands "Validator" into the static names "\\Validator" and
     * "\\Illuminate\\Support\\Facades\\Validator", while the set becomes the accepted receiver
     * types.
     */
    val validationRules = FacadeCustomMethod("rule|", "Validator", setOf("\\Illuminate\\Contracts\\Validation\\Factory", "\\Illuminate\\Validation\\Factory"))
    val rateLimiterNames = FacadeCustomMethod("rateName|", "RateLimiter", setOf("\\Illuminate\\Cache\\RateLimiter"))
    val macroCalls = FileOnlyCustomMethod("macro|")
    val mixinCalls = MixinMethod("mixin|")
    val viewShares = FacadeCustomMethod("viewShares|", "View", setOf("\\Illuminate\\Contracts\\View\\Factory", "\\Illuminate\\View\\Factory"))
    val authGates = FacadeCustomMethod("gate|", "Gate", setOf("\\Illuminate\\Contracts\\Auth\\Access\\Gate", "\\Illuminate\\Auth\\Access\\Gate"))
    val bladeDirectives = BladeDirectiveMethod("bladeDir|")
    /**
     * Uses the primary constructor because these facade names do not follow the "\\X" plus
     * "\\Illuminate\\Support\\Facades\\X" pattern.
     */
    val pennantFeatures = FacadeCustomMethod("pennant|", setOf("\\Feature", "\\Laravel\\Pennant\\Feature"), setOf("\\Laravel\\Pennant\\FeatureManager"))
    /**
     * Besides the facade and `Router` types, a variable literally named `$router` is accepted
     * whatever its type.
     */
    val middlewareAliases =
        FacadeCustomMethod("middleware|", staticFqn = setOf("\\Route", "\\Illuminate\\Support\\Facades\\Route"), dynamicFqn = setOf("\\Illuminate\\Routing\\Router"), variableNames = setOf("router"))
    val envCalls = EnvCallCustomMethod()
    val fakerAddProviderCalls = FakerAddProviderCustomMethod()
    val spatieRouteAttributeCall = SpatieRouteAttributeCall()
    val eventListenCall = EventListenCallCustomMethod()
    val usePolicyAttributeCall = UsePolicyAttributeCustomMethod()
    val scheduleCommandCall = ScheduleCallCustomMethod()
    val routeBinding = FacadeCustomMethod("routeBinding|", staticFqn = setOf("\\Route", "\\Illuminate\\Support\\Facades\\Route"), dynamicFqn = setOf("\\Illuminate\\Routing\\Router"), variableNames = setOf("router"))

    val modelUnguardMethod = ModelUnguardMethod("modelUnguard|")

    /**
     * `acceptChildren` visits only descendants, so `psiElement` itself is never matched, and the
     * result is empty when nothing matches.
     */
    fun findAllCustomMethods(psiElement: PsiElement, indexing: Boolean): List<Pair<String, PsiElement>> {
        val calls = mutableListOf<Pair<String, PsiElement>>()

        psiElement.acceptChildren(object : PsiRecursiveElementWalkingVisitor() {
            override fun visitElement(element: PsiElement) {
                when (element) {
                    is MethodReference -> {
                        processMethodReference(element, calls, indexing)
                    }
                    is FunctionReference -> {
                        processFunctionReference(element, calls)
                    }
                    is PhpAttribute -> {
                        processAttribute(element, calls)
                    }
                }
                // Recurses into children, so a call nested inside another call's arguments is
                // still found.
                super.visitElement(element)
            }

            // Whitespace, comments and outer-language elements never hold custom method calls
            override fun visitWhiteSpace(space: PsiWhiteSpace) {}
            override fun visitComment(comment: PsiComment) {}
            override fun visitOuterLanguageElement(element: OuterLanguageElement) {}
        })

        return calls
    }

    private fun processMethodReference(
        methodReference: MethodReference,
        calls: MutableList<Pair<String, PsiElement>>,
        indexing: Boolean,
    ) {
        val name = methodReference.name ?: return
        // Only the listed names are examined; each handler then applies its own receiver check
        // before adding anything.
        when (name) {
            "extend", "extendImplicit" -> {
                validationRules.process(methodReference, calls, indexing)
            }

            "for" -> {
                rateLimiterNames.process(methodReference, calls, indexing)
            }

            "macro" -> {
                macroCalls.process(methodReference, calls)
            }

            "mixin" -> {
                mixinCalls.process(methodReference, calls)
            }

            "share" -> {
                viewShares.process(methodReference, calls, indexing)
            }

            "define" -> {
                // Both handlers see every `define` call, so which of them records it depends on
                // the receiver.
                authGates.process(methodReference, calls, indexing)
                pennantFeatures.process(methodReference, calls, indexing)
            }

            "directive", "if" -> {
                bladeDirectives.process(methodReference, calls, indexing)
            }

            "addProvider" -> {
                fakerAddProviderCalls.process(methodReference, calls)
            }

            "aliasMiddleware" -> {
                middlewareAliases.process(methodReference, calls, indexing)
            }

            "command", "call" -> {
                scheduleCommandCall.process(methodReference, calls)
            }

            "unguard" -> {
                modelUnguardMethod.process(methodReference, calls)
            }

            "bind", "model" -> {
                routeBinding.process(methodReference, calls, indexing)
            }

            "listen" -> {
                eventListenCall.process(methodReference, calls)
            }

            else -> {}
        }
    }

    private fun processFunctionReference(
        functionReference: FunctionReference,
        calls: MutableList<Pair<String, PsiElement>>,
    ) {
        // An unnamed function reference is skipped.
        val name = functionReference.name ?: return

        when (name) {
            "env" -> {
                envCalls.process(functionReference, calls)
            }
        }
    }

    private fun processAttribute(
        attribute: PhpAttribute,
        calls: MutableList<Pair<String, PsiElement>>,
    ) {
        val fqn = attribute.fqn ?: return
        // The prefix test accepts every attribute in that namespace, and the full fqn is passed on
        // so the handler can tell which attribute it is.
        if (fqn.startsWith("\\Spatie\\RouteAttributes\\Attributes\\")) {
            spatieRouteAttributeCall.process(fqn, attribute, calls)
        }
        // Independent of the check above, so both blocks are evaluated for each attribute.
        if (fqn == EloquentSpecificClasses.usePolicyByAttributeFqn.value) {
            usePolicyAttributeCall.process(attribute, calls)
        }
    }
}
