/*
 * Infers PHP types for values taken from the Laravel service container: app()/resolve() calls,
 * make/get/makeWith on a container, and array access such as $app['key']. The first argument is
 * read as a static string. A class name containing a backslash becomes that type at once. Any
 * other key is encoded as a signature carrying this provider's key and resolved later in complete
 * through the facades' container-string lookup. checkClassReference decides what counts as a
 * container by combining syntax checks with the receiver's type.
 */
package com.selvotec.plugin.facades

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * The return signatures of the app and resolve functions, plus the container classes shared with
 * completion.
 */
private val containerTypes: Set<String> =
    setOf("#F\\app", "#F\\resolve") + ContainerStrings.containerClasses

class AppContainerTypeProvider : PhpTypeProvider4 {
    /**
     * This key prefixes the signatures built in getTypeFromParameter, and complete strips it
     * again, so both sides depend on the same value.
     */
    override fun getKey() = '\u8601'

    /**
     * Nothing is resolved by signature; deferred types are finished only through complete.
     */
    override fun getBySignature(
        expression: String?,
        visited: MutableSet<String>?,
        depth: Int,
        project: Project?
    ): Collection<PhpNamedElement>? = null

    override fun getType(element: PsiElement): PhpType? {
        val project = element.project

        if (LaravelIdeaSettings.getInstance(project).disabled()) {
            return null
        }

        // With no argument, getParameter(0) is null and the result is null.
        if (element is FunctionReferenceImpl && isContainerFunction(element)) {
            return getTypeFromParameter(element.getParameter(0))
        }

        if (element is MethodReference) {
            // These method names only count when the receiver is a container, so unrelated get()
            // calls are left alone.
            if(element.name in listOf("make", "get", "makeWith")) {
                if(checkClassReference(element.classReference as? PhpTypedElement)) {
                    return getTypeFromParameter(element.getParameter(0))
                }
            }
        }

        if (element is ArrayAccessExpression) {
            // If the array value is not a typed element, inference stops with null.
            if (checkClassReference(element.value as? PhpTypedElement ?: return null )) {
                return getTypeFromParameter(element.index?.value)
            }
        }

        return null
    }

    private fun getTypeFromParameter(element: PsiElement?): PhpType? {
        val stringValue = element?.getStaticStringValue()

        if(stringValue != null) {
            return with (stringValue) {
                // For example, 'App\Services\Foo' gives the normalized class type, while 'cache'
                // gives "#" plus the key plus "cache", which complete resolves later.
                if(contains('\\')) {
                    PhpType().add(getNormalizedNamespace())
                } else {
                    PhpType().add("#$key$this")
                }
            }
        }

        return null
    }

    override fun complete(expression: String, project: Project): PhpType? {
        // Only a leading prefix is removed; a string without it reaches the lookup unchanged.
        return expression
            .removePrefix("#$key")
            .let { LaravelIdeaSettings.getInstance(project).facades.findTypeForContainerString(it) }
    }

    private fun checkClassReference(classReference: PhpTypedElement?): Boolean {
        if (classReference == null) {
            return false
        }

        // Matched by syntax: app()/resolve(), $this->app, the \App class or App facade, and any
        // variable named $app.
        val isContainer = when(classReference) {
            is FunctionReferenceImpl -> {
                isContainerFunction(classReference)
            }
            is FieldReference -> {
                classReference.name == "app" && PhpLangUtil.isThisReference(classReference.classReference)
            }
            is ClassReference -> {
                classReference.fqn in listOf("\\App", "\\Illuminate\\Support\\Facades\\App")
            }
            is Variable -> {
                classReference.name == "app"
            }
            else -> {
                false
            }
        }

        // When the syntax does not match, the receiver still counts if any of its types is a
        // container type, such as a variable typed as the Container contract.
        if(!isContainer && classReference.type.types.none { it in containerTypes }) {
            return false
        }

        return true
    }

    private fun isContainerFunction(functionReference: FunctionReferenceImpl): Boolean {
        // A call with no name is never a container function.
        val name = functionReference.name ?: return false

        return name == "app" || name == "resolve"
    }
}
