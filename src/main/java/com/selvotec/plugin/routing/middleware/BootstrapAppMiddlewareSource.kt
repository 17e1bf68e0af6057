/*
 * Reads middleware aliases and group names from the project's bootstrap/app.php by walking the PSI
 * of its withMiddleware(...) calls. Each pair holds a name and the element to navigate to. For
 * alias arrays that element is the key's element; for group calls it is the whole method call.
 * Both public members rerun the walk on every call, and nothing is cached.
 */
package com.selvotec.plugin.routing.middleware

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringKeys
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BootstrapAppMiddlewareSource(private val settings: LaravelIdeaSettings) : MiddlewareSource {
    /**
     * Duplicate names, such as one group extended by two calls, are not merged.
     */
    override val middleware: Collection<String> get() = getAll().map { it.first }

    override fun getMiddlewareSourceElement(name: String, fullName: String): List<PsiElement>? {
        // When a name repeats, only the first pair in walk order is returned.
        val target = getAll().firstOrNull { it.first == name } ?: return null
        return listOf(target.second)
    }

    private fun getAll(): List<Pair<String, PsiElement>> {
        // Without bootstrap/app.php, both members report nothing.
        val file = settings.getProjectPsiFile("bootstrap/app.php") ?: return emptyList()
        val visitor = BootstrapAppMiddlewareVisitor()
        file.acceptChildren(visitor)
        return visitor.elements
    }

    // Collects middleware aliases and group names declared inside withMiddleware(...)
    private class BootstrapAppMiddlewareVisitor : PsiRecursiveElementWalkingVisitor() {
        val elements = mutableListOf<Pair<String, PsiElement>>()

        override fun visitElement(element: PsiElement) {
            // A matching call's subtree is searched with findChildrenOfType, which includes nested
            // calls. The return that follows stops the walker from descending into it again.
            if (element is MethodReference && element.name == "withMiddleware") {
                // alias(['role' => X::class]) yields ('role', key element), and
                // appendToGroup('web', [...]) yields ('web', the call). When the first argument is
                // not an array or static string, the result is null and mapNotNull drops it.
                elements.addAll(PsiTreeUtil.findChildrenOfType(element, MethodReference::class.java).mapNotNull { methodReference ->
                    when (methodReference.name) {
                        "alias" -> (methodReference.getParameter(0) as? ArrayCreationExpression)
                            ?.getStringKeys()
                            ?.map { it.key to it.element }

                        "appendToGroup", "prependToGroup" -> methodReference.getParameter(0)
                            ?.getStaticStringValue()
                            ?.let { listOf(it to methodReference) }

                        else -> emptyList()
                    }
                }.flatten())
                return
            }

            super.visitElement(element)
        }
    }
}
