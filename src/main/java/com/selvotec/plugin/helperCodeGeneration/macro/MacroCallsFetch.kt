/*
 * Collects macro and mixin registrations from a PHP file's PSI and turns them into RawMacroCall
 * entries. Each method reference named "macro" or "mixin" has its target class resolved and the
 * closure it registers located. Both public entry points run processFile, which walks method
 * references class by class (passing that class's FQN) or across the whole file when it declares
 * no classes. Closures are found through getFunction, which follows variables, invokable objects
 * and inline expressions. Every candidate passes through addChecked, which shares a per-instance
 * cache of each target class's own public method names and drops calls whose name matches one of
 * them.
 */
package com.selvotec.plugin.helperCodeGeneration.macro

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.AssignmentExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getOwnPublicMethods
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.lorlalin.plugin_pack.linkedListOf

class MacroCallsFetch(project: Project) {

    private val phpIndex: PhpIndex = PhpIndex.getInstance(project)
    /**
     * Maps a target class FQN to the names of its own public methods. addChecked fills it on first
     * lookup and nothing clears it, so each class is looked up in the index once per instance.
     */
    private val phpClassesCache = mutableMapOf<String, List<String>>()

    fun getMacroCalls(phpFile: PhpFile): MutableList<RawMacroCall> {
        val calls = linkedListOf<RawMacroCall>()
        // The enclosing class FQN travels with each macro call; it is null when the file declares
        // no classes.
        processFile(phpFile) { element, fqn ->
            if (element.name == "macro") {
                visitMacro(element, calls, fqn)
            }
        }
        return calls
    }

    fun getMixinCalls(phpFile: PhpFile): MutableList<RawMacroCall> {
        val calls = linkedListOf<RawMacroCall>()
        processFile(phpFile) { element, fqn ->
            if (element.name == "mixin") {
                visitMixin(element, calls)
            }
        }
        return calls
    }

    private fun processFile(phpFile: PhpFile, methodProcessor: (MethodReference, String?) -> Unit) {
        val phpClasses = PsiTreeUtil.collectElementsOfType(phpFile, PhpClass::class.java)

        // With classes present, only references inside a class are visited; references at file
        // level are skipped in that case.
        if (phpClasses.isNotEmpty()) {
            phpClasses.forEach { phpClass ->
                val methodReferences = PsiTreeUtil.collectElementsOfType(
                    phpClass,
                    MethodReference::class.java
                )
                methodReferences.forEach { method -> methodProcessor(method, phpClass.fqn) }
            }
        } else {
            val methodReferences = PsiTreeUtil.collectElementsOfType(
                phpFile,
                MethodReference::class.java
            )
            methodReferences.forEach { method -> methodProcessor(method, null) }
        }
    }

    private fun visitMacro(methodReference: MethodReference, calls: MutableList<RawMacroCall>, fqn: String?) {
        val parameters = methodReference.parameters
        // Both the name and the closure are required, e.g. Foo::macro('bar', fn() => 1); a
        // one-argument call is ignored.
        if (parameters.size < 2) return

        val classFqn = getClassNameFromMethodReference(methodReference) ?: return
        // If getStringValue yields no value, the call is skipped.
        val methodName = parameters[0].getStringValue()?.value ?: return

        val functionParam = getFunction(parameters[1]) ?: return

        addChecked(calls, RawMacroCall.create(classFqn, methodName, functionParam, PhpIndex.getInstance(methodReference.project), fqn))
    }

    private fun visitMixin(methodReference: MethodReference, calls: MutableList<RawMacroCall>) {
        val parameters = methodReference.parameters
        if (parameters.isEmpty()) return

        val classFqn = getClassNameFromMethodReference(methodReference) ?: return

        // The argument's inferred type is used rather than its text, so an instance or a variable
        // holding one both name the mixin class.
        val mixinClassName = (parameters[0] as? PhpTypedElement)?.type ?: return

        val phpIndex = PhpIndex.getInstance(methodReference.project)

        // Only type strings starting with a backslash are looked up in the index.
        val phpClasses = mixinClassName.types.filter { it.startsWith("\\") }.flatMap { className ->
            phpIndex.getClassesByFQN(className.toString())
        }

        phpClasses.forEach { p ->
            val fqn: String? = p.fqn

            // Each public, non-abstract mixin method supplies its function from the first
            // PhpReturn in its body. Methods with no recognised function map to null and are
            // skipped below.
            val functions = p.methods
                .filter { !it.isAbstract && it.access.isPublic }
                .associateBy { it.name }
                .mapValues {
                    getFunction(PsiTreeUtil.findChildOfType(it.value, PhpReturn::class.java)?.firstPsiChild)
                }

            functions.forEach { (name, function) ->
                if (function != null) {
                    addChecked(calls, RawMacroCall.create(classFqn, name, function, phpIndex, fqn))
                }
            }
        }
    }

    private fun getClassNameFromMethodReference(methodReference: MethodReference): String? {
        val classReference = methodReference.classReference ?: return null
        // A static call such as Foo::macro takes the reference's FQN directly, while an instance
        // call takes the receiver's inferred type.
        return when (classReference) {
            is ClassReference -> classReference.fqn
            is PhpTypedElement -> classReference.type.getPossibleClassFqn()
            else -> null
        }
    }

    private fun getFunction(element: PsiElement?): Function? {
        // For example, $f = function () {}; Foo::macro('x', $f) resolves $f to its assignment and
        // takes the closure. Function-reference calls go through the __invoke lookup, and any
        // other expression counts only if its first child is a closure.
        return when (element) {
            is Variable -> {
                (element.reference?.resolve()?.parent as? AssignmentExpression)?.value?.firstPsiChild as? Function
            }
            is FunctionReference -> {
                getInvokedClassFunction(element)
            }
            is PhpExpression -> {
                element.firstPsiChild as? Function
            }
            else -> {
                null
            }
        }
    }

    private fun getInvokedClassFunction(element: FunctionReference): Function? {
        val phpIndex = PhpIndex.getInstance(element.project)
        // The callee expression's type gives the candidate classes; an untyped callee yields null.
        val type =  (element.firstChild as? PhpTypedElement)?.type ?: return null
        val classes = type.getConvertedTypes(element.project, phpIndex)
            .flatMap { phpIndex.getClassesByFQN(it) }

        // The first __invoke whose first return yields a function wins. Because getFunction
        // recurses, that returned value may itself be a variable or another invokable call.
        val method = classes
            .mapNotNull { it.findOwnMethodByName("__invoke") }
            .firstNotNullOfOrNull {
                getFunction(PsiTreeUtil.findChildOfType(it, PhpReturn::class.java)?.firstPsiChild)
            }

        return method
    }


    // Skips calls whose method name is already a real public method of the target class
    private fun addChecked(calls: MutableList<RawMacroCall>, call: RawMacroCall) {
        // Only the first real, non-stub class found is used. If there is none, an empty list is
        // cached and every call for that class is kept.
        val methods = phpClassesCache.getOrPut(call.classFqn) {
            phpIndex.getAnyByFQN(call.classFqn)
                .filter { it.isRealAndNotStub() }
                .firstOrNull()
                ?.getOwnPublicMethods()
                ?.map { method -> method.name }
                ?: emptyList()
        }

        val exists = methods.contains(call.methodName)

        if (!exists) {
            calls.add(call)
        }
    }
}
