/*
 * Decides whether a PHP array, yield or field holds Laravel validation rules, and collects rule
 * entries from members that hold them. An array passed to a call is first matched against
 * validationMethodConditions. Otherwise the name of the enclosing method or field is checked
 * against the configured name sets, and the containing class, its parents and its interfaces may
 * be checked as well. The string settings feed private sets that only refreshSets rebuilds, so it
 * has to run after any setting changes.
 */
package com.selvotec.plugin.validation

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpYield
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.smartSuperClass
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.extension.FixedClass
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.toSetByDelimiter
import java.util.LinkedList

@FixedClass
class LaravelValidation {
    companion object {
        /**
         * Call shapes whose argument list counts as a validation call; a list matches when the
         * accept method of any one entry returns true for the context built from it.
         */
        private val validationMethodConditions = linkedListOf(
            conditionAll(
                methodParameterCondition(2, "make", "validate"),
                FacadeNameCondition("Validator"),
            ),
            conditionAll(
                conditionAny(
                    methodParameterCondition(2, "validate"),
                    methodParameterCondition(3, "validateWithBag"),
                ),
                ResolvedClassNameCondition(
                    "Validator",
                    "ValidatesRequests",
                    "ProvidesConvenienceMethods",
                ),
            ),
            conditionAll(
                conditionAny(
                    methodParameterCondition(1, "validate"),
                    methodParameterCondition(2, "validateOnly"),
                ),
                ResolvedClassNameCondition("ValidatesInput", "HandlesValidation")
            ),
            conditionAll(
                conditionAny(
                    methodParameterCondition(1, "validate"),
                    methodParameterCondition(2, "validateWithBag"),
                ),
                conditionAny(
                    StaticClassNameCondition("Request"),
                    ResolvedClassNameCondition("Request"),
                ),
            ),
            functionParameterCondition(2, "validator"),
        )

        /**
         * Defaults for the three name settings below; each is turned into a set with
         * toSetByDelimiter.
         */
        const val defaultClassNames = "FormRequest;Request;Component;CompositeRule;Action"
        const val defaultMethodNames = "rules;ruleSet"
        const val defaultFieldNames = "rules"
    }

    /**
     * While false, isRequestValidatingClass accepts every class, so only method or field names
     * decide.
     */
    var checkClasses = false

    var rulesClassNames = defaultClassNames

    var rulesMethodNames = defaultMethodNames

    /**
     * When true, any method name ending in the case-sensitive "Rules", such as updateRules, is
     * accepted besides the listed names.
     */
    var allowMethodWithRulesSuffix = true

    var rulesFieldNames = defaultFieldNames

    var allowFieldWithRulesSuffix = true


    /**
     * Built from rulesClassNames at construction; later changes to that string take effect only
     * after refreshSets.
     */
    private var rulesClassNamesSet = rulesClassNames.toSetByDelimiter()

    private var rulesMethodNamesSet = rulesMethodNames.toSetByDelimiter()

    private var rulesFieldNamesSet = rulesFieldNames.toSetByDelimiter()

    fun refreshSets() {
        rulesClassNamesSet = rulesClassNames.toSetByDelimiter()
        rulesMethodNamesSet = rulesMethodNames.toSetByDelimiter()
        rulesFieldNamesSet = rulesFieldNames.toSetByDelimiter()
    }

    /**
     * Returns the other entries of the rules array the literal sits in. If the literal's
     * grandparent is an accepted array, all its hash entries are returned. If the grandparent is
     * an entry keyed by this literal, its siblings are returned: for ['name' => 'required',
     * 'email' => 'email'] and literal 'name', only the 'email' entry comes back. Any other
     * position, or a rejected array, gives an empty list.
     */
    fun getOtherValidationKeys(literal: StringLiteralExpression): Iterable<ArrayHashElement> {
        val hashOrCreation = literal.parent?.parent ?: return emptyList()

        if (hashOrCreation is ArrayCreationExpression && checkArrayCreation(hashOrCreation)) {
            return hashOrCreation.hashElements
        }

        val arrayCreation = hashOrCreation.parent as? ArrayCreationExpression ?: return emptyList()
        if ((hashOrCreation as? ArrayHashElement)?.key == literal && checkArrayCreation(arrayCreation)) {
            return (hashOrCreation.parent as ArrayCreationExpression).hashElements.filter { it != hashOrCreation }
        }

        return emptyList()
    }

    /**
     * NEEDS_ADDITIONAL_CHECK means the enclosing method name matched but the class test was
     * skipped because checkClassParents was false.
     */
    enum class ValidationArrayCheck {
        NO,
        YES,
        NEEDS_ADDITIONAL_CHECK
    }

    /**
     * Runs the full check including the class, so NEEDS_ADDITIONAL_CHECK cannot occur here and
     * only YES gives true.
     */
    fun checkArrayCreation(arrayCreation: ArrayCreationExpression): Boolean {
        return checkArrayCreationForReferences(arrayCreation, checkClassParents = true) == ValidationArrayCheck.YES
    }

    /**
     * Array entries are judged by their enclosing array and yield entries by their enclosing
     * method; any other element kind gives NO.
     */
    fun checkKeyValueElementForReferences(kvElement: KeyValueElement, checkClassParents: Boolean): ValidationArrayCheck {
        val selfElement = kvElement.selfElement

        return if (selfElement is ArrayHashElement) {
            checkArrayCreationForReferences(selfElement.parent as ArrayCreationExpression, checkClassParents)
        } else if (selfElement is PhpYield) {
            checkYieldForReferences(kvElement, checkClassParents)
        } else {
            ValidationArrayCheck.NO
        }
    }

    fun checkArrayCreationForReferences(
        arrayCreation: ArrayCreationExpression,
        checkClassParents: Boolean,
    ): ValidationArrayCheck {
        when (val parent = arrayCreation.parent) {
            is ParameterList -> {
                // An argument list whose parent is not a ParameterListOwner ends the check with
                // NO, skipping the method-name fallback.
                val owner = when (val exp = parent.parent) {
                    is ParameterListOwner -> exp
                    else -> return ValidationArrayCheck.NO
                }

                // Lets an array count when an array_merge call is the validation argument, as in
                // Validator::make($data, array_merge([...], $extra)); the context is built from
                // the outer list with the call as the argument.
                if (owner is FunctionReferenceImpl && owner.name == "array_merge") {
                    val wrapperParameterList = owner.parent as? ParameterList
                    if (wrapperParameterList != null) {
                        val conditionParameterList = ParameterListCompletionContext.create(
                            wrapperParameterList,
                            owner
                        )
                        if (validationMethodConditions.any { it.accept(conditionParameterList) }) {
                            return ValidationArrayCheck.YES
                        }
                    }
                }

                val conditionParameterList = ParameterListCompletionContext.create(
                    parent,
                    arrayCreation
                )
                if (validationMethodConditions.any { it.accept(conditionParameterList) }) {
                    return ValidationArrayCheck.YES
                }
            }

            is Field -> if (acceptFieldName(parent.name)) {
                // An array held by a field named in the field settings, or ending in "Rules" when
                // allowed, counts without any class test.
                return ValidationArrayCheck.YES
            }
        }

        // Reached for any array not accepted above, including one inside a call whose conditions
        // all fail.
        return checkParentMethod(arrayCreation, checkClassParents)
    }

    fun checkYieldForReferences(kvElement: KeyValueElement, checkClassParents: Boolean): ValidationArrayCheck {
        return checkParentMethod(kvElement.selfElement, checkClassParents)
    }

    private fun checkParentMethod(element: PhpPsiElement, checkClassParents: Boolean): ValidationArrayCheck {
        // Uses the nearest enclosing method; an element outside any method gives NO.
        val method = PsiTreeUtil.getParentOfType(element, Method::class.java) ?: return ValidationArrayCheck.NO
        if (!acceptMethodName(method.name)) {
            return ValidationArrayCheck.NO
        }
        // With false, the class test is left to the caller.
        if (!checkClassParents) {
            return ValidationArrayCheck.NEEDS_ADDITIONAL_CHECK
        }

        val phpClass = method.containingClass ?: return ValidationArrayCheck.NO

        return if (isRequestValidatingClass(phpClass)) ValidationArrayCheck.YES else ValidationArrayCheck.NO
    }

    fun isRequestValidatingClass(phpClassToCheck: PhpClass): Boolean {
        if (!checkClasses) {
            return true
        }

        return forceCheckIsRequestValidatingClass(phpClassToCheck)
    }

    /**
     * Matches when the class's own name, the superName of the class or of any ancestor, or the
     * short name of any interface listed on one of them is in rulesClassNamesSet. For
     * StoreUserRequest extends BaseRequest extends FormRequest, the own name and the first
     * superName fail, then the walk reaches BaseRequest, whose superName FormRequest is a default
     * name. Interface names go through getClassNameFromFqn; superName is compared as it stands.
     */
    fun forceCheckIsRequestValidatingClass(phpClassToCheck: PhpClass): Boolean {
        if (phpClassToCheck.name in rulesClassNamesSet) {
            return true
        }

        var phpClass: PhpClass? = phpClassToCheck
        while (phpClass != null) {
            if (phpClass.superName in rulesClassNamesSet) {
                return true
            }

            if (phpClass.interfaceNames.any { it.getClassNameFromFqn() in rulesClassNamesSet }) {
                return true
            }

            // The walk ends when smartSuperClass gives null.
            phpClass = phpClass.smartSuperClass
        }

        return false
    }

    /**
     * Accepts an exact listed name, or the "Rules" suffix when allowed; with the defaults, "rules"
     * and "storeRules" pass and "rulesFor" fails.
     */
    private fun acceptMethodName(name: String): Boolean {
        if (name in rulesMethodNamesSet) {
            return true
        }
        if (allowMethodWithRulesSuffix && name.endsWith("Rules")) {
            return true
        }
        return false
    }


    /**
     * Same rule as acceptMethodName, applied with the field settings.
     */
    private fun acceptFieldName(name: String): Boolean {
        if (name in rulesFieldNamesSet) {
            return true
        }

        if (allowFieldWithRulesSuffix && name.endsWith("Rules")) {
            return true
        }

        return false
    }

    /**
     * Visits every descendant of the class, not only direct members, because super.visitElement
     * keeps descending. Each accepted method or field adds its string-keyed entries in the order
     * they are found.
     */
    fun getRequestFields(phpClass: PhpClass): Collection<Pair<String, KeyValueElement>> {
        val result = LinkedList<Pair<String, KeyValueElement>>()
        phpClass.acceptChildren(object : PsiRecursiveElementWalkingVisitor() {
            override fun visitElement(element: PsiElement) {
                when (element) {
                    is Method -> visitPhpMethod(element)
                    is Field -> visitField(element)
                }
                super.visitElement(element)
            }

            fun visitPhpMethod(method: Method) {
                if (acceptMethodName(method.name)) {
                    collectHashKeys(method, result)
                }
            }

            fun visitField(field: Field) {
                if (acceptFieldName(field.name)) {
                    collectHashKeys(field, result)
                }
            }
        })

        return result
    }

    private fun collectHashKeys(
        root: PsiElement,
        result: MutableList<Pair<String, KeyValueElement>>,
    ) {
        // Keeps only entries whose key is a string literal, pairing its unquoted contents with the
        // entry; constant, variable or concatenated keys are skipped.
        PsiTreeUtil.collectElements(root) { KeyValueElement.accepts(it) }
            .forEach { potentialKeyValue ->
                KeyValueElement.from(potentialKeyValue)?.let { keyValue ->
                    val key = keyValue.key
                    if (key is StringLiteralExpression) {
                        result.add(key.contents to keyValue)
                    }
                }
            }
    }

}
