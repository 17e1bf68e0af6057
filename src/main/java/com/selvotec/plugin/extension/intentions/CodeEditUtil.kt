/*
 * Edits PHP PSI trees for intention actions. It picks field and parameter names that don't
 * collide, finds or creates a constructor, adds promoted or plain parameters, turns static class
 * calls into calls on a variable, and places new class properties. Both name helpers rely on
 * findUnusedName, which appends a growing number. Parameter insertion goes through
 * addElementToList, which adds a comma and a newline to match the existing list's layout.
 */
package com.selvotec.plugin.extension.intentions

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.PhpUseList
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.helpers.UseClassInserter

internal object CodeEditUtil {
    fun getUnusedFieldName(method: Method, name: String): String {
        // With no containing class the requested name is returned unchanged.
        val phpClass = method.containingClass ?: return name
        // Own fields and constructor parameters both count as taken, so a new promoted property
        // cannot clash with either.
        val usedVariables = phpClass.ownFields.map { it.name } +
                (phpClass.ownConstructor?.parameters?.map { it.name } ?: emptyList())
        return findUnusedName(name, usedVariables)
    }
    fun getUnusedParameterName(method: Method, name: String): String {
        // Every Variable anywhere in the method body counts as taken, not only the parameters, so
        // the new parameter cannot reuse a local's name.
        val collection = method.parameters.map { it.name } +
                PsiTreeUtil.collectElementsOfType(method, Variable::class.java).map { it.name }
        return findUnusedName(name, collection)
    }
    fun getOrCreateConstructor(phpClass: PhpClass): Method? {
        // An existing own constructor is reused; otherwise an empty public one is inserted, and
        // null results only if the inserted member is not a Method.
        return phpClass.findOwnMethodByName("__construct")
            ?: PhpPsiElementFactory.createMethod(phpClass.project, "public function __construct() {}\n")
                .let { PhpCodeEditUtil.insertClassMember(phpClass, it) as? Method }
    }
    fun createVariable(project: Project, name: String, asProperty: Boolean): PhpReference {
        return if (asProperty) {
            PhpPsiElementFactory.createFieldReferenceUsingThis(project, name)
        } else {
            PhpPsiElementFactory.createVariable(project, name, true)
        }
    }
    /**
     * Only calls whose class reference has the same FQN as classReference and that pass matcher
     * are rewritten; matcher accepts every call by default.
     */
    fun replaceClassReferenceWithVariable(method: Method, classReference: ClassReference, variable: PhpReference, matcher: (ref: MethodReference) -> Boolean = { true }) {
        val matchingClassReferences = PsiTreeUtil.collectElementsOfType(method, MethodReference::class.java)
            .filter { (it.classReference as? ClassReference)?.fqn == classReference.fqn }
            .filter { matcher(it) }
            .mapNotNull { it.classReference as? ClassReference }
        val arrow = PhpPsiElementFactory.createArrow(method.project)
        matchingClassReferences
            .forEach {
                // The "::" after the class reference becomes "->" before the reference itself is
                // replaced, so Foo::bar() becomes $var->bar().
                it.nextSibling?.also { sibling ->
                    if (sibling.text == "::") {
                        sibling.replace(arrow)
                    }
                }
                it.replace(variable)
            }
    }
    fun addPromotedProperty(constructor: Method, fqn: Fqn, name: String) {
        // Promoted properties are marked readonly unless the whole class is already readonly
        val readonlyAttribute = if (constructor.containingClass?.isReadonly == true) { "" } else "readonly "
        // The type is written in the form insertFqn returns, after it adds the import.
        val classFqn = UseClassInserter(constructor).insertFqn(fqn)
        val createdParameter = PhpPsiElementFactory.createComplexParameter(constructor.project, "${readonlyAttribute}private $classFqn \$$name")
        // A constructor without a parameter list gets nothing added and is not reformatted.
        addParameterToList(PsiTreeUtil.findChildOfType(constructor, ParameterList::class.java)
            ?: return, createdParameter)
        CodeStyleManager.getInstance(constructor.project).reformat(constructor)
    }
    fun addParameterToList(list: ParameterList, item: Parameter) {
        addElementToList(list, item)
    }
    fun addElementToList(list: ParameterList, item: PhpPsiElement) {
        // An empty list needs no separator, so the item is appended directly.
        if (list.parameters.isNotEmpty()) {
            // A trailing comma is reused rather than doubled.
            if (list.lastChild.node.elementType != PhpTokenTypes.opCOMMA) {
                val newComma: PsiElement = PhpPsiElementFactory.createComma(list.project)
                list.addAfter(newComma, list.lastChild)
            }

            // A list already spread over lines gets a newline, so the new item sits on its own
            // line.
            if (list.text.contains("\n")) {
                val newLine = PhpPsiElementFactory.createNewLine(list.project)
                list.addAfter(newLine, list.lastChild)
            }
        }
        list.addAfter(item, list.lastChild)
    }
    fun addParameterToMethod(method: Method, fqn: Fqn, name: String) {
        // The edit is done on a copy and then swapped in; missing copy or parameter list aborts
        // without changes.
        val newMethod = method.copy() as? Method ?: return
        val classFqn = UseClassInserter(method).insertFqn(fqn)
        // For example, existing "int $a" plus Foo and name bar gives "int $a, Foo $bar".
        val oldParameters = method.parameters.map { it.text } + "$classFqn \$$name"
        val newParameters = PhpPsiElementFactory.createParameterList(method.project, oldParameters.joinToString(", "))
        PsiTreeUtil.getChildrenOfTypeAsList(newMethod, ParameterList::class.java)
            .firstOrNull()
            ?.replace(newParameters)
            ?: return
        PhpCodeEditUtil.replace(method, newMethod)
        CodeStyleManager.getInstance(method.project).reformat(newMethod)
    }
    fun findPropertyInsertAnchor(phpClass: PhpClass): PsiElement {
        // Anchors are tried in order: last use list, first field list, first method, then the
        // class's last child.
        return PsiTreeUtil.getChildrenOfTypeAsList(phpClass, PhpUseList::class.java)
            .lastOrNull()
            ?:
                PsiTreeUtil.getChildOfType(phpClass, PhpClassFieldsList::class.java)
                    ?: PsiTreeUtil.getChildOfType(phpClass, Method::class.java)
                        ?: phpClass.lastChild
    }
    fun attachClassProperty(property: PhpPsiElement, into: PhpClass): PsiElement {
        val anchor = findPropertyInsertAnchor(into)
        // Only a use-list anchor places the property after it; every other anchor places it
        // before.
        return if (anchor is PhpUseList) {
            into.addAfter(property, anchor)
        } else if (anchor is Method || anchor is PhpClassFieldsList) {
            into.addBefore(property, anchor)
        } else {
            into.addBefore(property, anchor)
        }
    }
    private fun findUnusedName(name: String, usedNames: List<String>): String {
        var suggestedName = name
        var addonIndex = 0
        // For example, "repo" with "repo" and "repo1" taken tries "repo1", then returns "repo2";
        // the suffix replaces the previous one rather than stacking.
        while (usedNames.contains(suggestedName)) {
            addonIndex++
            suggestedName = name + addonIndex.toString()
        }
        return suggestedName
    }
}
