/*
 * Declares the contract for supplying the related-element groups of an Eloquent model, given the
 * project settings and the model's EloquentInfo.
 */
package com.selvotec.plugin.eloquent.lineMarkers

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElements
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface EloquentModelRelatedItemsProvider {
    fun getEloquentModelRelatedClasses(settings: LaravelIdeaSettings, info: EloquentInfo): List<EloquentModelRelatedElements>
}
