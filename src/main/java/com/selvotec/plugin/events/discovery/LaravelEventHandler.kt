package com.selvotec.plugin.events.discovery

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getAnyByFQNFiltered

/**
 * The constructor is private, so the two nested classes are the only subclasses and the companion
 * factories are the only way to create a handler.
 */
abstract class LaravelEventHandler private constructor(val eventFqn: Fqn) {

    /**
     * Checks whether the given class is the listener (handler) for this event.
     * Only compares FQNs, does not touch PSI.
     */
    abstract fun isHandledBy(fqn: Fqn): Boolean

    /**
     * Returns the handler PsiElement for navigation.
     */
    abstract fun findPsiElement(project: Project): PsiElement?

    companion object {
        /**
         * Handler backed by an already known PsiElement.
         * listenerFqn is optional (null → never matches a listener).
         */
        fun createPsiElementHandler(eventFqn: Fqn, handlerPsiElement: PsiElement, listenerFqn: Fqn? = null): LaravelEventHandler {
            return PsiElementEventHandler(eventFqn, handlerPsiElement, listenerFqn)
        }

        /**
         * ListenerFqn-based handler: PSI resolution on-demand at navigation with PhpIndex.
         * methodName is optional (null → whole class).
         */
        fun createListenerHandler(eventFqn: Fqn, listenerFqn: Fqn, methodName: String? = null): LaravelEventHandler {
            return ListenerFqnEventHandler(eventFqn, listenerFqn, methodName)
        }
    }

    private class PsiElementEventHandler(
        eventFqn: Fqn,
        private val handlerPsiElement: PsiElement,
        private val listenerFqn: Fqn?,
    ) : LaravelEventHandler(eventFqn) {
        /**
         * Returns the stored element as given, without using the project.
         */
        override fun findPsiElement(project: Project): PsiElement = handlerPsiElement

        override fun isHandledBy(fqn: Fqn): Boolean {
            // A handler built without a listener FQN never matches any listener.
            val ownListenerFqn = this.listenerFqn ?: return false
            return fqn == ownListenerFqn
        }
    }

    private class ListenerFqnEventHandler(
        eventFqn: Fqn,
        private val listenerFqn: Fqn,
        private val methodName: String?,
    ) : LaravelEventHandler(eventFqn) {
        override fun isHandledBy(fqn: Fqn): Boolean = fqn == this.listenerFqn

        /**
         * If methodName exists: find method; if not found, whole class.
         * Returns null if class (listenerFqn) cannot be found.
         */
        override fun findPsiElement(project: Project): PsiElement? {
            val phpIndex = PhpIndex.getInstance(project)
            val candidate = phpIndex.getAnyByFQNFiltered(listenerFqn.value)
            // If the FQN resolves to nothing, or to something that is not a PhpClass, there is no
            // navigation target.
            val phpClass = candidate as? PhpClass ?: return null

            return if (methodName != null) {
                // A method name that the class does not declare falls back to the class itself, so
                // navigation still lands somewhere.
                phpClass.findMethodByName(methodName) ?: phpClass
            } else {
                phpClass
            }
        }
    }
}
