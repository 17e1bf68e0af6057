/*
 * Merges several event providers into one. Each query goes to every inner provider in list order
 * and their results are concatenated, so a handler found by two sources appears twice.
 */
package com.selvotec.plugin.events.discovery

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class AllEventProviders(val providers: List<EventsProvider>) : EventsProvider {

    companion object {
        /**
         * List order sets result order: handlers from listener discovery come first, then those
         * from listen calls, then those from service provider arrays.
         */
        fun discover(settings: LaravelIdeaSettings): EventsProvider {
            return AllEventProviders(
                listOf(
                    ListenerHandleDiscovery(settings),
                    EventListenRegistrationDiscovery(settings),
                    EventServiceProviderDiscovery(settings)
                )
            )
        }
    }

    override fun getHandlersByEvent(eventFqn: Fqn): List<LaravelEventHandler> {
        return providers.flatMap { it.getHandlersByEvent(eventFqn) }
    }

    override fun getAllEvents(): List<LaravelEventHandler> {
        return providers.flatMap { it.getAllEvents() }
    }
}
