/*
 * Walks a PHP PSI tree and reports each view name it finds as a string literal, together with the
 * data keys passed to that view. Names come from a field named view with a static string default,
 * a view(...) function call, a call to any method name listed in the companion map, and
 * construction of the Illuminate mail Content class. Candidate names are plain strings, both
 * branches of a ternary, or the arms of a match. Data keys come from array literals, compact(...)
 * arguments and enclosing chained with(...) calls. Each name has slashes turned into dots and is
 * passed to process with the data map and its source element; data values are lambdas, so nothing
 * resolves until the callback calls them.
 */
package com.selvotec.plugin.views.usages

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.TernaryExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.helpers.getStaticStringValue

/**
 * The process callback receives the dotted view name, a map from data key to a lazy value lookup,
 * and the PSI element the name came from.
 */
class PhpViewCallsVisitor(
    private val process: (String, Map<String, () -> PhpTypedElement?>, PsiElement) -> Unit,
) : PsiRecursiveElementWalkingVisitor() {
    override fun visitElement(element: PsiElement) {
        when (element) {
            is FunctionReference -> visitFunctionReference(element)
            is NewExpression -> visitNewReference(element)
            is Field -> visitField(element)
        }

        // Handing control back to the base walker keeps the recursion going into children, so
        // nested calls inside arguments or bodies are also found.
        super.visitElement(element)
    }

    private fun visitField(field: Field) {
        // The match ignores case, so fields named View or VIEW count too.
        if (field.name.equals("view", true)) {
            val defaultValue = field.defaultValue ?: return
            val viewName = defaultValue.getStaticStringValue() ?: return

            // A field supplies no data, hence the empty map; a default of "emails/welcome" is
            // reported as "emails.welcome".
            process(viewName.replace('/', '.'), mapOf(), field)
        }
    }

    private fun visitFunctionReference(functionReference: FunctionReference) {
        when {
            // The when takes the first matching branch, so a reference named view that is a
            // FunctionReferenceImpl reads its name only from argument 0 and never reaches the
            // method branch below.
            functionReference is FunctionReferenceImpl && functionReference.name == "view" -> {
                val data = visitParameters(functionReference, viewMethodParams) ?: return
                // Map plus keeps the right-hand entry, so a key set by a chained with() overrides
                // the same key from the call's own arguments.
                val parameters = data.parameters + collectParametersFromWithCall(functionReference)
                data.viewNames.forEach { (name, context) ->
                    process(name.replace('/', '.'), parameters, context)
                }
            }

            functionReference is MethodReference -> {
                // Method names missing from the map are ignored; for ->later($when, 'mail.x') the
                // name is read from index 1.
                val params = methods[functionReference.name] ?: return
                val data = visitParameters(functionReference, params) ?: return
                val parameters = data.parameters + collectParametersFromWithCall(functionReference)
                data.viewNames.forEach { (name, value) ->
                    process(name.replace('/', '.'), parameters, value)
                }
            }
        }
    }

    private fun visitNewReference(newExpression: NewExpression) {
        // The fully qualified name must match this exact string, leading backslash included.
        if (newExpression.classReference?.fqn != "\\Illuminate\\Mail\\Mailables\\Content") {
            return
        }
        val viewNameExpressions = mutableListOf<StringLiteralExpression>()
        val parameters = mutableMapOf<String, () -> PhpTypedElement?>()

        // An unnamed first constructor argument is taken as the view name
        newExpression.parameterList?.getParameter(0)?.also {
            // Only a positional first argument counts here; a named view, markdown or text
            // argument is handled in the loop below.
            if (ParameterListImpl.getNameIdentifier(it)?.text == null) {
                viewNameExpressions.addAll(getViewNameLiterals(it))
            }
        }

        // Arguments without a name identifier are skipped in this loop.
        newExpression.parameters.forEach { parameter ->
            val parameterName = ParameterListImpl.getNameIdentifier(parameter)?.text ?: return@forEach

            if (parameterName in mailContentViewParamNames) {
                viewNameExpressions.addAll(getViewNameLiterals(parameter))
                return@forEach
            }

            if (parameterName == "with") {
                if (parameter is ArrayCreationExpression) {
                    parameters.putAll(getArrayElements(parameter))
                }
            }
        }

        // When the parent is a method call, passing the new expression makes the with() walk start
        // at that parent; otherwise the walk skips one level and starts at the grandparent.
        val callExpression = if (newExpression.parent is MethodReference) newExpression else newExpression.parent
        if (callExpression != null) {
            parameters.putAll(collectParametersFromWithCall(callExpression))
        }

        getViewNamesMap(viewNameExpressions).forEach { (name, expression) ->
            process(name.replace('/', '.'), parameters, expression)
        }
    }

    /**
     * Returns null when no non-empty name literal is found at the given indices, and the caller
     * then reports nothing.
     */
    private fun visitParameters(
        functionReference: FunctionReference,
        parametersIndices: List<Int>,
    ): FunctionData? {
        val viewNames = parametersIndices
            .flatMap { getViewNameLiterals(functionReference.getParameter(it)) }
            .let(::getViewNamesMap)

        if (viewNames.isEmpty()) {
            return null
        }

        // Data is gathered from the lowest name index through the last argument. For later($when,
        // 'mail.x', ['a' => 1]) the range is 1..2: the string at 1 adds nothing and the array at 2
        // adds key a.
        return FunctionData(
            viewNames,
            (parametersIndices.minOrNull().let { it ?: 0 }..functionReference.parameters.lastIndex)
                .flatMap { index ->
                    when (val parameter = functionReference.parameters.getOrNull(index)) {
                        is ArrayCreationExpression -> {
                            getArrayElements(parameter)
                        }

                        is FunctionReferenceImpl -> {
                            // Any nested function call other than compact contributes no data
                            // keys.
                            if (parameter.name != "compact") {
                                return@flatMap emptyList()
                            }

                            parameter.parameters.filterIsInstance<StringLiteralExpression>()
                                .map { stringLiteralExpression ->
                                    stringLiteralExpression.contents to {
                                        // For compact('user') the string's references are
                                        // resolved: a Variable yields the right-hand side of the
                                        // assignment that is its parent, and a Parameter yields
                                        // itself.
                                        val parameterValue = stringLiteralExpression.references.firstNotNullOfOrNull {
                                            val resolve = it.resolve()
                                            if (resolve is Variable) {
                                                (resolve.parent as? AssignmentExpression)?.value as? PhpTypedElement
                                            } else {
                                                resolve as? Parameter
                                            }
                                        } as? PhpTypedElement

                                        parameterValue
                                    }
                                }
                        }

                        else -> emptyList()
                    }
                }
                .toMap(),
        )
    }

    /**
     * Only literal operands count, so $a ? 'x' : $b yields just 'x'.
     */
    private fun getViewNameLiterals(parameter: PsiElement?): List<StringLiteralExpression> {
        return when (parameter) {
            is StringLiteralExpression -> listOf(parameter)
            is TernaryExpression -> listOfNotNull(
                parameter.trueVariant as? StringLiteralExpression,
                parameter.falseVariant as? StringLiteralExpression,
            )

            is PhpMatchExpression -> parameter.matchArms.mapNotNull { arm ->
                arm.bodyExpression as? StringLiteralExpression
            }

            else -> emptyList()
        }
    }

    /**
     * Empty strings are dropped; when two literals have the same contents, put keeps the later
     * one.
     */
    private fun getViewNamesMap(viewNameLiterals: List<StringLiteralExpression>): Map<String, StringLiteralExpression> =
        buildMap {
            viewNameLiterals
                .filter { it.contents.isNotEmpty() }
                .forEach { put(it.contents, it) }
        }

    /**
     * Climbs through enclosing method calls, so view('v')->with('a', $x)->with(['b' => $y]) yields
     * both a and b. A string key with no second argument adds nothing.
     */
    private fun collectParametersFromWithCall(functionReference: PsiElement): Map<String, () -> PhpTypedElement?> {
        var methodCall = functionReference.parent as? MethodReference
        val parameters = mutableSetOf<Pair<String, () -> PhpTypedElement?>>()

        while (methodCall != null) {
            if (methodCall.name == "with") {
                val params = methodCall.parameters
                val keyExpression = params.getOrNull(0)
                if (keyExpression is StringLiteralExpression) {
                    if (params.size >= 2) {
                        parameters.add(keyExpression.contents to { params.getOrNull(1) as? PhpTypedElement })
                    }
                } else if (keyExpression is ArrayCreationExpression) {
                    parameters.addAll(getArrayElements(keyExpression))
                }
            }

            methodCall = methodCall.parent as? MethodReference
        }

        // The set keeps insertion order and its lambdas are all distinct, so duplicates survive
        // until toMap, where the outermost with() for a key wins.
        return parameters.toMap()
    }

    /**
     * Only non-empty string-literal keys are kept: [$k => 1, 0 => 2, 'a' => 3] yields only a.
     */
    private fun getArrayElements(arrayCreation: ArrayCreationExpression): List<Pair<String, () -> PhpTypedElement?>> {
        return arrayCreation.hashElements.filter {
            val key = it.key
            key is StringLiteralExpression && key.contents.isNotEmpty()
        }.map {
            val key = (it.key as StringLiteralExpression).contents
            key to { it.value as? PhpTypedElement }
        }
    }

    // Whitespace, comments and template fragments are not walked
    override fun visitWhiteSpace(space: PsiWhiteSpace) {
    }

    override fun visitComment(comment: PsiComment) {
    }

    override fun visitOuterLanguageElement(element: OuterLanguageElement) {
    }

    /**
     * Holds the name literals found by visitParameters and the data keys collected from the
     * arguments.
     */
    private data class FunctionData(
        val viewNames: Map<String, PsiElement>,
        val parameters: Map<String, () -> PhpTypedElement?>,
    )

    companion object {
        /**
         * Maps each method name to the argument indices that may hold a view name; view checks
         * both 0 and 1.
         */
        private val methods: Map<String, List<Int>> = mapOf(
            "view" to listOf(0, 1),
            "make" to listOf(0),
            "render" to listOf(0),
            "plain" to listOf(0),
            "queue" to listOf(0),
            "later" to listOf(1),
            "queueOn" to listOf(1),
            "laterOn" to listOf(2),
            "markdown" to listOf(0),
            "text" to listOf(0),
            "loadView" to listOf(0),
            "layout" to listOf(0),
            "links" to listOf(0),
        )

        /**
         * The view function takes its name only from its first argument.
         */
        private val viewMethodParams = listOf(0)

        /**
         * Named Content constructor arguments whose value is read as a view name.
         */
        private val mailContentViewParamNames = setOf(
            "view",
            "markdown",
            "text",
        )
    }
}
