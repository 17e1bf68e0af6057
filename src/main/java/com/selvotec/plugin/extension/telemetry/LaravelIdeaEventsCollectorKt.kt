/*
 * Defines the single statistics group, at version 1, on which every collector event is registered.
 */
package com.selvotec.plugin.extension.telemetry

import com.intellij.internal.statistic.eventLog.EventLogGroup

internal val EVENT_GROUP: EventLogGroup = EventLogGroup("com.laravel-idea.events", 1, "FUS", "Laravel Idea Events")
