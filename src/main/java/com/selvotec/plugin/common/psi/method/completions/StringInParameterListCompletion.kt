/*
 * Finds which completion payloads apply to a PHP string literal. It walks up the PSI tree from the
 * literal to the call argument, array entry, ternary, match arm or return that holds it. It then
 * reports each payload whose predicates accept to a callback, together with a CompletionContext.
 * Each constructor list covers one syntactic position, and the pair types add predicates on the
 * call context, the enclosing array key or the enclosing function. The companion object adapts the
 * callback into completion results, goto targets or references.
 */
package com.selvotec.plugin.common.psi.method.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ArrayIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpMatchArm
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.PipeExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.TernaryExpression
import com.lorlalin.plugin_pack.emptyLinkedList
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.ArrayAccessCompletionContext
import com.selvotec.plugin.common.completion.contexts.FunctionReferenceCompletionContext
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.contexts.pipe.PipeMethodCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.helpers.getStringValue


/**
 * Each list holds the providers for one position of the literal. Every list has a default, so
 * callers pass only the positions they support.
 */
class StringInParameterListCompletion<T : Any>(
    private val parameterCompletions: List<CompletionPair<out T>> = emptyLinkedList(),
    private val arrayValueCompletions: List<CompletionPair<out T>> = emptyLinkedList(),
    private val arrayKeyCompletions: List<CompletionPair<out T>> = emptyLinkedList(),
    private val arrayKeyWithKeyCompletions: List<ArrayKeyValueCompletionPair<out T>> = emptyLinkedList(),
    private val arrayValueWithKeyCompletions: List<ArrayKeyValueCompletionPair<out T>> = emptyLinkedList(),
    private val arrayValueWithKeyArrayCompletions: List<ArrayKeyValueCompletionPair<out T>> = emptyLinkedList(),
    private val arrayInArrayCompletions: List<CompletionPair<out T>> = emptyLinkedList(),
    private val arrayInArrayKeyCompletions: List<CompletionPair<out T>> = emptyLinkedList(),
    private val returnStrings: List<MethodCompletionPair<out T>> = emptyLinkedList(),
    private val returnArrayStrings: List<MethodCompletionPair<out T>> = emptyLinkedList(),
    private val returnArrayKeyStrings: List<MethodCompletionPair<out T>> = emptyLinkedList(),
    private val returnArrayValuesWithKey: List<MethodCompletionPair<out T>> = emptyLinkedList(),
    private val returnInArrayValuesWithKey: List<MethodCompletionPair<out T>> = emptyLinkedList(),
) : StringParameterCompletion<T> {
    /**
     * Positions are tried in a fixed order, and the method returns right after the first list it
     * processes, so one call feeds at most one list. If no shape matches, nothing is reported.
     * Branches guarded by isNotEmpty() skip the tree walk when their list has no providers.
     */
    override fun processCompletions(element: PsiElement, process: (CompletionContext, T) -> Unit) {
        val parent = element.parent
        // Direct argument: for foo('x') the parent is foo's ParameterList, so the literal itself
        // is the parameter and parameterCompletions are used. ArrayIndex and PipeExpression
        // parents resolve the same way.
        val completionContext = getCompletionContext(parent, element)
        if (completionContext != null) {
            processParameterList(completionContext, process)
            return
        }

        // For foo($a ? 'x' : 'y') the walk restarts from the ternary, which stands where a single
        // literal would, so both branches get the argument's completions.
        if (parent is TernaryExpression) {
            processCompletions(parent, process)
            return
        }

        if (parent is PhpMatchArm) {
            // Only the arm's result counts: in match($v) { 1 => 'x' } the literal 'x' restarts the
            // walk from the whole match expression, while strings in arm conditions stop here.
            if (parent.bodyExpression == element) {
                processCompletions(parent.parent as? PhpMatchExpression ?: return, process)
            }
            return
        }

        // When returnStrings is empty, a literal under a return falls through to the array checks
        // instead.
        if (parent is PhpReturn && returnStrings.isNotEmpty()) {
            // The predicates judge the enclosing Function, not a call site; without one nothing is
            // reported.
            val method = PsiTreeUtil.getParentOfType(parent, Function::class.java) ?: return
            processReturnStrings(method, process)
            return
        }

        // The array checks look at the grandparent: an ArrayCreationExpression for a plain entry,
        // an ArrayHashElement for a key or a value.
        val parentParent = parent.parent
        if (parentParent is ArrayCreationExpression) {
            val arrayParent = parentParent.parent ?: return
            // Plain entry such as foo(['x']): the array is the argument, so arrayValueCompletions
            // run with the array as the parameter.
            val completionContext1 = getCompletionContext(arrayParent, parentParent)
            if (completionContext1 != null) {
                processArrayValue(completionContext1, process)
                return
            }

            val arrayParentParent = arrayParent.parent
            // Otherwise the array is nested: it is the value of a keyed entry, an entry of another
            // array, or possibly the value of a return.
            when (arrayParentParent) {
                is ArrayHashElement -> {
                    val arrayHashParent = arrayParentParent.parent
                    val arrayCreationExpression = arrayHashParent as? ArrayCreationExpression ?: return

                    // For foo(['rules' => ['x']]) the key 'rules' is read from the enclosing
                    // entry; a key that is not a string gives null to the key predicates.
                    if (arrayValueWithKeyArrayCompletions.isNotEmpty()) {
                        val parameterList = arrayCreationExpression.parent
                        val completionContext2 =
                            getCompletionContext(parameterList, arrayCreationExpression)
                        if (completionContext2 != null) {
                            processArrayValueWithKeyArray(
                                arrayParentParent.key?.getStringValue()?.value,
                                completionContext2,
                                process
                            )
                            return
                        }
                    }


                    // For return ['rules' => ['x']], only the enclosing function's predicates
                    // decide, and the key is not passed on.
                    if (returnInArrayValuesWithKey.isNotEmpty()) {
                        val phpReturn = arrayCreationExpression.parent as? PhpReturn
                        if (phpReturn != null) {
                            val method = PsiTreeUtil.getParentOfType(phpReturn, Function::class.java) ?: return
                            processMethodCompletions(method, returnInArrayValuesWithKey, process)
                            return
                        }
                    }
                }

                is ArrayCreationExpression -> {
                    // For foo([['x']]) the outer array is the argument.
                    if (arrayInArrayCompletions.isNotEmpty()) {
                        val completionContext2 =
                            getCompletionContext(arrayParentParent.parent, arrayParentParent)
                        if (completionContext2 != null) {
                            processArrayInArray(completionContext2, process)
                            return
                        }
                    }
                }

                else -> {
                    // For return ['x'], the predicates judge the function that encloses the array.
                    if (arrayParent is PhpReturn && returnArrayStrings.isNotEmpty()) {
                        val method = PsiTreeUtil.getParentOfType(parentParent, Function::class.java) ?: return
                        processReturnArrayStrings(method, process)
                        return
                    }
                }
            }
        }
        if (parentParent is ArrayHashElement) {
            val arrayCreationExpression = parentParent.parent as? ArrayCreationExpression ?: return
            val arrayParent = arrayCreationExpression.parent ?: return
            val completionContext1 = getCompletionContext(arrayParent, arrayCreationExpression)
            if (completionContext1 != null) {
                // Arrays passed to array_merge() are completed in the context of the call that receives the merge result
                if ((completionContext1 as? FunctionReferenceCompletionContext)?.name == "array_merge") {
                    // arrayParent's parent is taken as the array_merge call, so for
                    // foo(array_merge(['k' => 'x'])) the context becomes foo's argument. If that
                    // outer position has no context, the array_merge context itself is used below.
                    val arrayMergeFunctionReference = arrayParent.parent
                    val arrayMergeParent = arrayMergeFunctionReference.parent
                    val completionContextArrayMerge =
                        getCompletionContext(arrayMergeParent, arrayMergeFunctionReference)
                    if (completionContextArrayMerge != null) {
                        if (parentParent.key == element) {
                            processArrayKey(completionContextArrayMerge, process)
                            return
                        } else if (parentParent.value == element) {
                            processArrayValueWithKey(
                                parentParent.key?.getStringValue()?.value,
                                completionContextArrayMerge,
                                process
                            )
                            return
                        }
                    }
                }

                // For foo(['x' => 'y']): on 'x' the key list runs; on 'y' the value list runs with
                // key "x". A literal that is neither the key nor the value falls through to the
                // checks below.
                if (parentParent.key == element) {
                    processArrayKey(completionContext1, process)
                    return
                } else if (parentParent.value == element) {
                    processArrayValueWithKey(
                        parentParent.key?.getStringValue()?.value,
                        completionContext1,
                        process
                    )
                    return
                }
            }

            // This handles a key in an array nested under a keyed entry, such as 'x' in
            // foo(['outer' => ['x' => 1]]); the key predicates receive "outer". A value in this
            // shape moves on to the later checks.
            if (arrayKeyWithKeyCompletions.isNotEmpty()) {
                val arrayHashElement = arrayParent.parent as? ArrayHashElement
                if (arrayHashElement != null) {
                    // If the outer entry is not inside an array whose parent is a ParameterList,
                    // the walk ends here without trying the later shapes.
                    val arrayCreationExpressionInHash = arrayHashElement.parent as? ArrayCreationExpression ?: return
                    val parameterList = arrayCreationExpressionInHash.parent as? ParameterList ?: return
                    val completionContext2 =
                        getCompletionContext(parameterList, arrayCreationExpressionInHash)
                    if (completionContext2 != null) {
                        if (parentParent.key == element) {
                            processArrayKeyWithKey(
                                arrayHashElement.key?.getStringValue()?.value,
                                completionContext2,
                                process
                            )
                            return
                        }
                    }
                }
            }

            // For foo([['x' => 'y']]) both 'x' and 'y' feed arrayInArrayKeyCompletions, because
            // key and value are not told apart here.
            if (arrayInArrayKeyCompletions.isNotEmpty()) {
                val arrayInHashCreationExpression = arrayParent.parent as? ArrayCreationExpression
                if (arrayInHashCreationExpression != null) {
                    val completionContext2 = getCompletionContext(
                        arrayInHashCreationExpression.parent,
                        arrayInHashCreationExpression
                    )
                    if (completionContext2 != null) {
                        processArrayInArrayKey(completionContext2, process)
                        return
                    }
                }
            }

            // This handles a keyed entry in a returned array, such as return ['x' => 'y']: the key
            // feeds returnArrayKeyStrings and the value feeds returnArrayValuesWithKey. A
            // non-empty list on either side opens this branch, so the other list may be empty.
            if (returnArrayKeyStrings.isNotEmpty() || returnArrayValuesWithKey.isNotEmpty()) {
                val phpReturn = arrayParent as? PhpReturn
                if (phpReturn != null) {
                    if (parentParent.key == element) {
                        val method = PsiTreeUtil.getParentOfType(phpReturn, Function::class.java) ?: return
                        processMethodCompletions(method, returnArrayKeyStrings, process)
                        return
                    } else if (parentParent.value == element) {
                        val method = PsiTreeUtil.getParentOfType(phpReturn, Function::class.java) ?: return
                        processMethodCompletions(method, returnArrayValuesWithKey, process)
                        return
                    }
                }
            }
        }
    }

    /**
     * Each wrapper below binds one shape to its list. processArrayKey and processArrayValueWithKey
     * serve both the array_merge path and the direct path.
     */
    private fun processParameterList(context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processCompletions(context, parameterCompletions, process)
    }

    private fun processArrayValue(context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processCompletions(context, arrayValueCompletions, process)
    }

    private fun processArrayKey(context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processCompletions(context, arrayKeyCompletions, process)
    }

    private fun processArrayKeyWithKey(key: String?, context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processArrayKeyValueCompletions(key, context, arrayKeyWithKeyCompletions, process)
    }

    private fun processArrayValueWithKey(key: String?, context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processArrayKeyValueCompletions(key, context, arrayValueWithKeyCompletions, process)
    }

    private fun processArrayValueWithKeyArray(key: String?, context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processArrayKeyValueCompletions(key, context, arrayValueWithKeyArrayCompletions, process)
    }

    private fun processArrayInArray(context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processCompletions(context, arrayInArrayCompletions, process)
    }

    private fun processArrayInArrayKey(context: CompletionContext, process: (CompletionContext, T) -> Unit) {
        processCompletions(context, arrayInArrayKeyCompletions, process)
    }

    private fun processReturnStrings(method: Function, process: (CompletionContext, T) -> Unit) {
        processMethodCompletions(method, returnStrings, process)
    }

    private fun processReturnArrayStrings(method: Function, process: (CompletionContext, T) -> Unit) {
        processMethodCompletions(method, returnArrayStrings, process)
    }

    /**
     * Maps the holder of a value to a context, with parameter as the value's position inside it.
     * Any other holder gives null, which callers read as "this shape does not apply".
     */
    private fun getCompletionContext(element: PsiElement, parameter: PsiElement): CompletionContext? {
        return when (element) {
            is ParameterList -> ParameterListCompletionContext.create(element, parameter)
            is ArrayIndex -> ArrayAccessCompletionContext(element, parameter)
            is PipeExpression -> PipeMethodCompletionContext.create(element, parameter)
            else -> null
        }
    }

    private fun processCompletions(
        context: CompletionContext,
        completions: Collection<CompletionPair<out T>>,
        process: (CompletionContext, T) -> Unit,
    ) {
        // Reports every accepted provider in list order, all with the same context instance; a
        // provider listed twice is reported twice.
        completions.forEach { provider ->
            if (provider.condition.accept(context)) {
                process(context, provider.completion)
            }
        }
    }

    private fun processArrayKeyValueCompletions(
        key: String?,
        context: CompletionContext,
        completions: Collection<ArrayKeyValueCompletionPair<out T>>,
        process: (CompletionContext, T) -> Unit,
    ) {
        // Both predicates must pass, the key predicate first and then the inner pair's
        // call-context predicate. When the key is null, only key predicates that accept null can
        // match.
        completions.forEach { provider ->
            if (provider.condition.accept(key) && provider.completion.condition.accept(context)) {
                process(context, provider.completion.completion)
            }
        }
    }

    private fun processMethodCompletions(
        function: Function,
        completions: Collection<MethodCompletionPair<out T>>,
        process: (CompletionContext, T) -> Unit,
    ) {
        completions.forEach { provider ->
            if (provider.condition.accept(function)) {
                // The context is built from the function's own declared ParameterList, used as
                // both holder and parameter, because a return has no call site. A function without
                // a ParameterList child ends the whole method, so later providers are skipped too.
                val parameterList = function.children.firstOrNull { it is ParameterList } as? ParameterList ?: return
                val context = ParameterListCompletionContext.create(parameterList, parameterList)
                process(context, provider.completion)
            }
        }
    }

    companion object {
        fun complete(
            parameterCompletion: StringParameterCompletion<out StringCompletion>,
            literal: StringLiteralExpression,
            set: CompletionResultSet,
        ) {
            // Every payload writes into the same result set, each against a fresh
            // PhpStringLiteralTarget for the literal.
            parameterCompletion.processCompletions(literal) { context, completion ->
                completion.complete(context, PhpStringLiteralTarget(literal), set)
            }
        }

        fun getGoToTargets(
            parameterCompletion: StringParameterCompletion<out StringCompletion>,
            literal: StringLiteralExpression,
        ): Array<PsiElement>? {
            // Collects targets from every applicable payload and returns null rather than an empty
            // array when none are found.
            val result = arrayListOf<PsiElement>()
            parameterCompletion.processCompletions(literal) { context, completion ->
                completion.getGotoTargets(context, PhpStringLiteralTarget(literal))
                    .takeIf { !it.isNullOrEmpty() }
                    ?.also { result.addAll(it) }
            }
            return result.takeIf { it.isNotEmpty() }?.toTypedArray()
        }

        fun getReferences(
            parameterCompletion: StringParameterCompletion<out StringReferences>,
            literal: StringLiteralExpression,
        ): Array<PsiReference> {
            // Concatenates the references from every applicable payload and returns the shared
            // empty array when none apply.
            val result = arrayListOf<PsiReference>()
            parameterCompletion.processCompletions(literal) { context, completion ->
                result.addAll(completion.references(context, PhpStringLiteralTarget(literal)))
            }

            return if (result.isEmpty()) {
                PsiReference.EMPTY_ARRAY
            } else {
                result.toTypedArray()
            }
        }
    }
}
