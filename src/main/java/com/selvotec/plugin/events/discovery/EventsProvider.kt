package com.selvotec.plugin.events.discovery

import com.selvotec.plugin.common.classNames.Fqn

// A source of event handlers (listeners) known in the project
interface EventsProvider {
    fun getHandlersByEvent(eventFqn: Fqn): List<LaravelEventHandler>

    fun getAllEvents(): List<LaravelEventHandler>

    fun getEventsByListener(listenerFqn: Fqn): List<Fqn> =
        getAllEvents().filter { it.isHandledBy(listenerFqn) }.map { it.eventFqn }.distinct()
}
