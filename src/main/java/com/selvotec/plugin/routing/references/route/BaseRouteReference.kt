/*
 * Resolves the controller written in a route string. It joins the route file's namespace, the
 * enclosing route groups' namespace and the written class path, then looks the result up in the
 * PHP index. Completion lists every controller inside that joined namespace, written relative to
 * it. Subclasses choose the lookups per controller and how a rename rewrites the literal, and may
 * narrow the range or replace resolution.
 */
package com.selvotec.plugin.routing.references.route

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getAllControllerClasses
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.helpers.ControllerActionCall
import com.selvotec.plugin.routing.helpers.getControllerActionCall
import com.selvotec.plugin.routing.helpers.getRouteInfo

// A reference to a route's controller (or its action) written as 'Namespace\Controller@action', relative to the route groups' namespace
abstract class BaseRouteReference(protected val target: CompletionTarget, protected val wrapper: RouteInfoWrapper) : PsiReference {
    /**
     * The literal is parsed once per reference.
     */
    val callInfo: ControllerActionCall by lazy { target.contents.getControllerActionCall() }

    // The namespace of the route file and of the enclosing route groups
    protected val namespacePrefix: Fqn?
        get() {
            // Without route info for the wrapper, the prefix is null, which makes resolve return
            // null and completion empty.
            val info = wrapper.getRouteInfo() ?: return null
            // A file without route info adds an empty namespace, so only the groups' namespace
            // counts.
            val fileNamespace = target.element.containingFile?.originalFile?.getRouteInfo()?.namespace ?: Fqn.EMPTY

            return fileNamespace + info.namespace
        }

    open val controllerClassFqn: String?
        get() = namespacePrefix?.let { (it + Fqn.createFromString(callInfo.namespaceWithController)).value }

    /**
     * When several classes share the FQN, the first one returned by the index is used.
     */
    val controllerClass: PhpClass?
        get() = controllerClassFqn?.let { PhpIndex.getInstance(target.element.project).getClassesByFQN(it).firstOrNull() }

    // The whole new literal contents when the referenced element is renamed to newElementName
    abstract fun getNewElementName(newElementName: String): String

    abstract fun completeController(consumer: (LookupElement) -> Unit, phpClass: PhpClass, className: String)

    override fun getVariants(): Array<Any> {
        val prefix = namespacePrefix ?: return arrayOf()
        val result = ArrayList<LookupElement>()

        // Only classes strictly inside the prefix are offered. With prefix App\Http\Controllers,
        // the class App\Http\Controllers\Admin\UserController is offered as Admin\UserController.
        target.element.project.getAllControllerClasses()
            .filter { it.fqn.startsWith(prefix.value + "\\") }
            .forEach { completeController({ result.add(it) }, it, it.fqn.removePrefix(prefix.value + "\\")) }

        return result.toTypedArray()
    }

    override fun getElement(): PsiElement = target.element

    override fun getRangeInElement(): TextRange = target.defaultRange

    override fun resolve(): PsiElement? = controllerClass

    override fun getCanonicalText(): String = "Controller"

    /**
     * The whole literal is rewritten with the text the subclass builds in getNewElementName.
     */
    override fun handleElementRename(newElementName: String): PsiElement = target.handleRename(getNewElementName(newElementName))

    override fun bindToElement(element: PsiElement): PsiElement? = null

    /**
     * A reference matches an element only by equality with what resolve returns, so subclasses
     * that override resolve change this too.
     */
    override fun isReferenceTo(element: PsiElement): Boolean = element == resolve()

    override fun isSoft(): Boolean = false
}
