/*
 * Walks the PSI tree of a Volt component and records its state names, computed properties,
 * callable functions, form object and the class names passed to `uses()`, then answers completion,
 * lookup and type queries from those records. `visitElement` sends assignments to
 * `processAssigningFunction`, function calls to `processFunctionCall`, and classes to their own
 * fields and methods. Array and closure arguments of `state()`/`with()` pass through
 * `processLambdaParameter` and `processModelsArray`. Every getter reads maps that only the walk
 * fills, so queries are meaningful only after the tree has been visited with this instance.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.findFirstCall
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch
import com.lorlalin.plugin_pack.nullize

class VoltComponentInfoVisitor(private val deep: Boolean) : PsiRecursiveElementWalkingVisitor() {
    /**
     * Computed properties are left out here, while `allFieldNames` includes them.
     */
    val viewParameters get() = models.keys + listOfNotNull(formVariableName)
    val allFieldNames get() = models.keys + computed.keys + listOfNotNull(formVariableName)
    /**
     * Fields and computed names become plain lookups. Functions are shown as `name()` and carry
     * the "(" and ")" additions.
     */
    val thisMemberCompletions: List<LookupElement> get() = allFieldNames.map { SimpleLookup(it) } + functions.keys.map { LookupWithTextAddition(it, "(", ")", itemText = it + "()") }

    /**
     * Values may be null: `state('x')` with no second argument, or a bare array entry without a
     * preceding doc comment, stores null.
     */
    private val models = mutableMapOf<String, PsiElement?>()
    private val computed = mutableMapOf<String, PsiElement>()
    private val functions = mutableMapOf<String, PsiElement>()
    private val uses = mutableListOf<String>()

    private var formVariableName: String? = null
    private var formVariableType: String? = null

    /**
     * When a name appears in several maps, computed wins over models, and models win over
     * functions.
     */
    fun getFieldElement(name: String): PsiElement? =
        computed[name] ?: models[name] ?: functions[name]

    fun getElementType(name: String): PhpType? {
        // The form variable is checked before the maps, so its declared class type overrides any
        // model with the same name.
        if (name == formVariableName) {
            return PhpType().add(formVariableType?.getNormalizedNamespace())
        }

        val element = getFieldElement(name) ?: return null

        // A `PhpExpression` that wraps a closure (such as an assigned closure or a computed
        // argument) is typed by the closure's return type. Otherwise the expression's own type is
        // used.
        return when (element) {
            is Function -> element.getLocalType(true)
            is PhpExpression -> {
                ((element.firstPsiChild as? Function)?.getLocalType(true))
                    ?: (element.type)
            }
            is PhpTypedElement -> element.type
            else -> null
        }
    }

    val allMethods get() = functions.keys
    val allThisVariableTypes get() = listOf("\\Livewire\\Volt\\Component") + uses

    fun getMethodElementByName(name: String) = functions[name]

    override fun visitElement(element: PsiElement) {
        when (element) {
            is AssignmentExpression -> {
                // For `$save = action(...)`, the name is "save". Assignments to anything other
                // than a plain variable are skipped.
                val name = (element.variable as? Variable)?.name?.nullize() ?: return
                val value = element.value ?: return
                // An assignment's children are never walked further, so calls nested in its value
                // are not processed by `processFunctionCall`.
                when (value) {
                    is FunctionReferenceImpl -> processAssigningFunction(name, value)
                    is MethodReference -> processAssigningFunction(name, value.findFirstCall() as? FunctionReferenceImpl ?: return)
                    else -> {
                        // A plain closure assignment such as `$x = fn () => 1` counts as a
                        // callable function.
                        if(value.firstPsiChild is Function) {
                            functions[name] = value
                        }
                    }
                }
            }
            is FunctionReferenceImpl -> processFunctionCall(element)
            is PhpClass -> {
                // Deep mode also takes inherited fields and public dynamic methods, collected up
                // to the two component base classes. Shallow mode reads only the class's own
                // members. In both modes the class body is not walked.
                if (deep) {
                    val fetch = PhpClassMethodsFetch(element, setOf(LivewireSettings.componentClass.value, "\\Livewire\\Volt\\Component"))
                    fetch.fields.forEach { models[it.name] = it }
                    fetch.publicDynamicMethods.forEach { functions[it.name] = it }
                }
                else {
                    element.ownFields.forEach { models[it.name] = it }
                    element.ownMethods
                        .filter { it.modifier.isPublic && !it.modifier.isStatic }
                        .forEach { functions[it.name] = it }
                }
            }
            else -> super.visitElement(element)
        }
    }

    companion object {
        /**
         * Shared and never visited, so every query is empty except `allThisVariableTypes`, which
         * still yields the base component class.
         */
        val EMPTY = VoltComponentInfoVisitor(false)
    }

    private fun processFunctionCall(functionCall: FunctionReferenceImpl) {
        val fqn = functionCall.fqn ?: return
        when (fqn) {
            "\\Livewire\\Volt\\form" -> {
                // Both the type and the name must be static strings. A non-static type leaves the
                // form unset, and a missing name defaults to "form".
                formVariableType = functionCall.getParameter(0)?.getStaticStringValue() ?: return
                formVariableName = functionCall.getParameter(1)?.getStaticStringValue() ?: "form"
            }
            "\\Livewire\\Volt\\uses" -> {
                uses.add(functionCall.getParameter(0)?.getStaticStringValue()?.getNormalizedNamespace() ?: return)
            }
            "\\Livewire\\Volt\\with",
            "\\Livewire\\Volt\\state" -> {
                val firstParameter = functionCall.getParameter(0) ?: return
                when (firstParameter) {
                    is ArrayCreationExpression -> processModelsArray(firstParameter)
                    else -> {
                        // With `state(count: 0, name: '')`, each named argument is stored under
                        // its name, with the argument element as its value.
                        if (ParameterListImpl.getNameIdentifier(firstParameter) != null) { // named arguments: state(name: value, ...)
                            functionCall.parameters.forEach { parameter ->
                                ParameterListImpl.getNameIdentifier(parameter)?.text?.let {
                                    models[it] = parameter
                                }
                            }
                        } else if(firstParameter is StringLiteralExpression) {
                            // With `state('count', 0)`, the model is "count" and its value is the
                            // 0 literal.
                            models[firstParameter.contents] = functionCall.getParameter(1)
                        } else {
                            // Any other first argument is treated as a closure that returns the
                            // state array.
                            processLambdaParameter(firstParameter)
                        }
                    }
                }
            }
        }
    }

    private fun processLambdaParameter(firstParameter: PsiElement) {
        ((firstParameter as? PhpPsiElement)?.firstPsiChild as? Function)?.takeIf { it.isClosure }?.let { closure ->
            if (FunctionImpl.isShortArrowFunction(closure)) { // fn () => [...]
                (FunctionImpl.getShortArrowFunctionArgument(closure) as? ArrayCreationExpression)?.let { processModelsArray(it) }
            }
            else { // function () { return [...]; }
                // A block-bodied closure uses the first array expression found in a return
                // statement.
                closure.getRecursiveFirstReturningArrayExpression()?.let { processModelsArray(it) }
            }
        }
    }

    private fun processModelsArray(firstParameter: ArrayCreationExpression) {
        firstParameter.children.forEach { hashElement ->
            when(hashElement) {
                is ArrayHashElement -> {
                    // With `['count' => 0]`, the key is "count". Entries whose key is not a static
                    // string are skipped.
                    hashElement.key?.getStaticStringValue()?.let { key ->
                        hashElement.value?.let { models[key] = it }
                    }
                }
                is PhpPsiElement -> {
                    val docComment = hashElement.firstPsiChild
                    if (docComment is StringLiteralExpression) {
                        val key = docComment.contents
                        val varTag = (hashElement.prevPsiSibling as? PhpDocComment)?.varTag
                        models[key] = varTag
                    }
                }
            }
        }
    }

    private fun processAssigningFunction(name: String, call: FunctionReferenceImpl) {
        // Calls with no name, or with a name other than these three, register nothing. `computed`
        // stores its first argument so that `getElementType` can read the closure's return type.
        when (call.name ?: return) {
            "action" -> functions[name] = call
            "computed" -> computed[name] = call.getParameter(0) ?: call
            "protect" -> functions[name] = call
        }
    }

    /**
     * Whitespace and comments hold no Volt declarations and are not walked.
     */
    override fun visitWhiteSpace(space: PsiWhiteSpace) { }
    override fun visitComment(comment: PsiComment) { }
}
