/*
 * One section of a log event, tagged by kind, that renders itself into content segments using the
 * plugin settings.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface EventSection {
    enum class Type {
        TEXT,
        STACKTRACE,
        METADATA,
        EXCEPTION,
        CALL_SITE
    }
    val type: Type
    fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment>
}
