/*
 * Reads listener mappings from the default value of the listen field in every subclass of the
 * framework's event service provider. Each array entry whose key is an event class string yields
 * one handler for each listener string in its array value. Entries that do not resolve to strings
 * are skipped. Lookup by event reuses the full scan and then filters it.
 */
package com.selvotec.plugin.events.discovery

import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class EventServiceProviderDiscovery(private val settings: LaravelIdeaSettings) : EventsProvider {
    override fun getHandlersByEvent(eventFqn: Fqn): List<LaravelEventHandler> {
        // No index narrows this search, so every lookup rescans all providers.
        return getAllEvents().filter { it.eventFqn == eventFqn }
    }

    override fun getAllEvents(): List<LaravelEventHandler> {
        return listRegistrations().flatMap {
            // A key that is not a static string, such as a variable, drops the whole entry.
            val eventFqn = it.key?.getStaticStringValue()?.replace('/', '\\')?.getNormalizedNamespace()?.let { Fqn(it) } ?: return@flatMap listOf()

            // A listener that is not wrapped in an array is ignored.
            val listeners = (it.value as? ArrayCreationExpression)?.getValues() ?: return@flatMap listOf()

            return@flatMap listeners.mapNotNull { listener ->
                val listenerFqn = listener.getStaticStringValue()?.replace('/', '\\')?.getNormalizedNamespace()?.let { Fqn(it) } ?: return@mapNotNull null

                LaravelEventHandler.createListenerHandler(eventFqn, listenerFqn)
            }
        }.toList()
    }

    private fun listRegistrations(): List<ArrayHashElement> {
        return settings.phpIndex.getAllSubPhpClasses(settings.frameworkClasses.eventServiceProviderFqn)
            .mapNotNull {
                // Only a field found on the class itself is read. Classes without a listen array
                // default contribute nothing.
                val listens = it.findOwnFieldByName("listen", false)
                val listenMap = listens?.defaultValue as? ArrayCreationExpression

                return@mapNotNull listenMap
            }.flatMap { it.hashElements }
    }
}
