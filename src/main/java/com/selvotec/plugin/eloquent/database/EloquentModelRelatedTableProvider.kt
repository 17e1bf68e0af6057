/*
 * Links an Eloquent model to its database table. It guesses the table name from the model info,
 * looks that name up across the project's configured data sources and offers the found element as
 * a Table related item. The item wraps the resolved element, so its live form and its storable
 * form both navigate to that same element. The provider counts as enabled whenever database
 * settings exist for the project.
 */
package com.selvotec.plugin.eloquent.database

import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DasUtil
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.stringValues.staticStringValueResolver
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.database.source.DatabaseSettings
import com.selvotec.plugin.eloquent.lineMarkers.EloquentModelRelatedItemsProvider
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElements
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.models.AdditionalSupport

class EloquentModelRelatedTableProvider: AdditionalSupport, EloquentModelRelatedItemsProvider {
    override fun enabled(project: Project): Boolean {
        return DatabaseSettings.getInstance(project) != null
    }

    override fun getEloquentModelRelatedClasses(settings: LaravelIdeaSettings, info: EloquentInfo): List<EloquentModelRelatedElements> {
        val tableName = info.guessTableName(settings, staticStringValueResolver).value
        // Data sources are scanned in order, and the first one holding a table with exactly the
        // guessed name wins. If findElement returns null for that source, the scan moves on to the
        // next one.
        val table = DbPsiFacade.getInstance(settings.project).dataSources.firstNotNullOfOrNull { source ->
            DasUtil.getTables(source).firstOrNull { it.name == tableName }?.let {
                source.findElement(it)
            }
        }

        // At most one Table entry is returned; when no source matches, the list is empty.
        if (table != null) {
            return listOf(
                EloquentModelRelatedElements(EloquentModelRelatedType.Table, listOf(TableNavigatableElement(table)))
            )
        }

        return emptyList()
    }

    private class TableNavigatableElement(private val table: DbElement): EloquentModelRelatedElements.NavigatableElement {
        override fun getNavigatable(settings: LaravelIdeaSettings): DbElement {
            return table
        }

        override fun toStorable(): EloquentModelRelatedElements.StorableNavigatableElement {
            return object : EloquentModelRelatedElements.BaseStorableNavigatableElement() {
                /**
                 * The name is read once, when the storable object is created.
                 */
                override val name: String = table.name

                override fun getNavigatable(settings: LaravelIdeaSettings): DbElement {
                    return table
                }
            }
        }
    }
}
