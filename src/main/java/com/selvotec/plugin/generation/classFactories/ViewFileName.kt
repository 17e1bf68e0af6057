/*
 * Splits a view name into a directory and a file name carrying the view suffix.
 */
package com.selvotec.plugin.generation.classFactories

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ViewFileName(private val settings: LaravelIdeaSettings) : FileNameGenerator {
    companion object {
        /**
         * Dots and backslashes both become separators, so admin.users.index gives (admin/users,
         * index plus suffix). A single part gives an empty directory.
         */
        fun getViewDirectoryAndFileName(settings: LaravelIdeaSettings, viewName: String) = viewName
            .replace('.', '/')
            .replace('\\', '/')
            .split('/')
            .let { viewParts ->
                viewParts.dropLast(1).joinToString("/") to viewParts.last() + settings.views.createViewFileSuffix
            }

    }

    override fun getFileName(className: String): String = getViewDirectoryAndFileName(settings, className).second
}
