/*
 * Exposes the event dispatcher class name and returns a combined events provider, built anew from
 * the given settings on each call.
 */
package com.selvotec.plugin.events

import com.selvotec.plugin.events.discovery.AllEventProviders
import com.selvotec.plugin.events.discovery.EventsProvider
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

@FixedClass
class LaravelEvents {
    companion object {
        /**
         * The doubled backslashes are Kotlin escapes, so the stored value has single backslashes.
         */
        const val eventDispatcherFqn: String = "\\Illuminate\\Events\\Dispatcher"
    }

    fun getEventsProvider(settings: LaravelIdeaSettings): EventsProvider {
        return AllEventProviders.discover(settings)
    }
}
