/*
 * Finds event handlers that were registered through listen calls and recorded by the custom-method
 * index. A lookup asks the index for the files holding the event key, or for all such files. It
 * then re-reads each file's custom-method calls and turns each listen registration into a handler.
 * When the call's second argument is an array of strings or a class constant, the handler names a
 * listener class and method. Otherwise it points at the call itself.
 */
package com.selvotec.plugin.events.discovery

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class EventListenRegistrationDiscovery(val settings: LaravelIdeaSettings) : EventsProvider {
    override fun getHandlersByEvent(eventFqn: Fqn): List<LaravelEventHandler> {
        // A file found by this key may also register other events, so the handlers are filtered by
        // event again below.
        val eventListenRegistrations = CustomMethods.eventListenCall.getFilesForKey(settings.project, eventFqn.value)

        return eventListenRegistrations.flatMap { getFileEventHandlers(it) }.filter { it.eventFqn == eventFqn }
    }

    override fun getAllEvents(): List<LaravelEventHandler> {
        val eventListenRegistrations = CustomMethods.eventListenCall.getAllFiles(settings.project)

        return eventListenRegistrations.flatMap { getFileEventHandlers(it) }
    }

    private fun getFileEventHandlers(file: VirtualFile): List<LaravelEventHandler> {
        // A file that is not PHP yields no handlers.
        val phpFile = VirtualFileUtil.findPsiFile(file, settings.project) as? PhpFile ?: return listOf()

        // Keys of Event::listen registrations are "eventListen|" followed by the event class
        val eventListenRegistrationsWithParams = CustomMethods.findAllCustomMethods(phpFile, false)
            .filter { it.first.startsWith("eventListen|", false) }

        return eventListenRegistrationsWithParams
            .mapNotNull {
                // Entries whose element is not a method call are dropped.
                val reference = it.second as? MethodReference ?: return@mapNotNull null

                // Slashes become backslashes before normalizing, so the key
                // eventListen|App/Events/Foo gives App\Events\Foo as input to
                // getNormalizedNamespace.
                val eventFqn = Fqn(it.first.removePrefix("eventListen|").replace('/', '\\').getNormalizedNamespace())

                // When no listener class can be resolved, the handler points at the registration
                // element itself.
                getListenerEventHandler(eventFqn, reference) ?: LaravelEventHandler.createPsiElementHandler(
                    eventFqn,
                    it.second
                )
            }
    }

    private fun getListenerEventHandler(
        eventFqn: Fqn,
        reference: MethodReference
    ): LaravelEventHandler? {
        // The second argument (index 1) holds the listener.
        val param = reference.getParameter(1)

        if (param is ArrayCreationExpression) {
            val values = param.getValues()

            // The first array element must yield a static string. Otherwise null is returned and
            // the caller falls back to the element handler.
            val listenerFqn = values.firstOrNull()?.getStaticStringValue()?.let {
                Fqn(it.replace('/', '\\').getNormalizedNamespace())
            } ?: return null

            // The method name is optional, so a one-element array passes null.
            val methodName = values.getOrNull(1)?.getStaticStringValue()

            return LaravelEventHandler.createListenerHandler(eventFqn, listenerFqn, methodName)
        }

        if (param is ClassConstantReference) {
            // Only the first possible class is used. If none is found, the caller falls back.
            val listenerFQCN = param.getPossibleClassFqnFromReference()?.firstOrNull() ?: return null

            return LaravelEventHandler.createListenerHandler(eventFqn, Fqn(listenerFQCN.replace('/', '\\').getNormalizedNamespace()))
        }

        return null
    }
}
