/*
 * Computes the string value of a PHP expression by following calls and declarations further than
 * the static base resolver does. recursiveGet tries the base class's static references first. It
 * then checks getTable calls, config get calls and named functions from stringFunctions, then
 * ::class and enum name or value accesses, then the base recursiveGet. Last, it resolves fields,
 * class constants and functions to their declarations and evaluates those. Each hop raises depth,
 * and recursion stops once it passes 12.
 */
package com.selvotec.plugin.common.stringValues

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpEnumCase
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.stringValues.functionStringValues.ConfigFunction
import com.selvotec.plugin.common.stringValues.functionStringValues.FunctionStringValue
import com.selvotec.plugin.config.Config
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

/**
 * stringFunctions defaults to deepStringFunctions, so subclasses can swap in a different set of
 * function handlers.
 */
open class DeepStringValueResolver(private val stringFunctions: Map<String, FunctionStringValue> = deepStringFunctions) : StaticStringValueResolver() {

    override fun recursiveGet(psiElement: PsiElement?, depth: Int): StringValue? {
        if (psiElement == null || depth > 12) return null

        // A non-null static result wins over every later rule.
        processStaticReferences(psiElement, depth)
            ?.let { return StringValue(it) }

        if (psiElement is MethodReference) {
            if (psiElement.name == "getTable") {
                // If no Eloquent info is found for the receiver, the call falls through to the
                // later rules.
                getGetTableMethodReferenceEloquentInfo(psiElement)?.let {
                    return it.guessTableName(this, depth + 1)
                }
            }

            // Only get calls whose receiver satisfies Config.configClassCondition are handed to
            // ConfigFunction.
            if (psiElement.name == "get" && Config.configClassCondition.accept(
                    MethodReferenceCompletionContext(
                        psiElement
                    )
                )
            ) {
                return ConfigFunction.INSTANCE.get(psiElement, this, depth + 1)
            }
        }

        // A handler returning null does not end the lookup, so the base resolver still gets a
        // chance.
        if (psiElement is FunctionReferenceImpl) {
            stringFunctions[psiElement.name]?.let {
                it.get(psiElement, this, depth + 1)
                    ?.let { value -> return value }
            }
        }

        if (psiElement is FieldReference) {
            psiElement.name?.let {
                when (it) {
                    "class" -> {
                        // For X::class the class type's FQN is normalized without its leading
                        // slash. If any step yields null, this returns null at once and skips the
                        // fallbacks below.
                        psiElement.classReference?.type?.let { type ->
                            type.getPossibleClassFqn()?.let { fqn ->
                                fqn.getNormalizedNamespaceWithoutFirstSlash()
                                    ?.let { namespace -> return StringValue(namespace) }
                            }
                        }
                        return null
                    }

                    "name" ->
                        psiElement.getEnumCase()?.let { enumCase ->
                            return enumCase.resolveEnumName()
                        }

                    "value" ->
                        psiElement.getEnumCase()?.let { enumCase ->
                            return enumCase.resolveEnumValue(depth + 1)
                        }
                }
            }
        }

        // This runs only when the rules above produced nothing. Fields and class constants resolve
        // to their declaration, and functions resolve to their last return.
        return super.recursiveGet(psiElement, depth)
            ?: when (psiElement) {
                is FieldReference, is ClassConstantReference -> {
                    (psiElement as MemberReference).reference?.resolve()
                        ?.resolvedStringValue(depth + 1)
                }

                is FunctionReference -> {
                    psiElement.reference?.resolve()
                        ?.resolvedStringValue(depth + 1)
                }

                else -> null
            }
    }

    /**
     * Each result is tagged with the declaration it came from. Depth grows by one here on top of
     * the caller's increment.
     */
    private fun PsiElement.resolvedStringValue(depth: Int): StringValue? {
        return when (this) {
            is Field -> recursiveGet(this.defaultValue, depth + 1)
            is Function -> recursiveGet(
                PsiTreeUtil.findChildrenOfType(this, PhpReturn::class.java).lastOrNull()?.argument,
                depth + 1
            )

            is PhpEnumCase -> recursiveGet(this.expression, depth + 1)
            else -> null
        }?.addDeps(listOf(this))
    }

    /**
     * Handles two receiver shapes. A Class::getModel() receiver uses that class's FQN. Any other
     * receiver with an inferred type set is looked up through PhpIndex.
     */
    private fun getGetTableMethodReferenceEloquentInfo(methodReference: MethodReference): EloquentInfo? {
        methodReference.getClassReference().let {
            return if (it is MethodReference
                && it.name == "getModel"
                && it.classReference is ClassReference
            ) {
                (it.classReference as ClassReference).fqn?.let { fqn ->
                    fqn.eloquentInfo(methodReference.project)
                }
            } else if (it != null && it.type != null && it.type?.types != null) {
                // The types are read again after the null checks. The !! is guarded by the
                // condition above.
                it.type!!.types.eloquentInfo(PhpIndex.getInstance(methodReference.project))
            } else null
        }
    }

    /**
     * The enum case is added as a dependency on top of the one that resolvedStringValue already
     * adds.
     */
    private fun PhpEnumCase.resolveEnumValue(depth: Int): StringValue? {
        return resolvedStringValue(depth + 1)?.addDeps(listOf(this))
    }

    private fun PhpEnumCase.resolveEnumName(): StringValue? {
        return StringValue(this.name, listOf(this))
    }

    /**
     * For Enum::CASE->name, the class part is the Enum::CASE reference. Any other target yields
     * null.
     */
    private fun FieldReference.getEnumCase(): PhpEnumCase? {
        return this.classReference?.reference?.resolve() as? PhpEnumCase
    }
}
