/*
 * Offers the keys of a lazily supplied map as completions and resolves each key's value, a
 * location string, into goto targets.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString

internal class StaticStringsWithLocationsDataFileCompletionData(
    private val getStringsWithLocations: () -> Map<String, String?>?,
) : CompletionData {

    override val name = "Static strings with locations"

    override fun getStrings(context: CompletionContext) =
        getStringsWithLocations()?.keys?.map { CompletionString(it) }.orEmpty()

    override fun getGotoTargets(value: String, context: CompletionContext) =
        getStringsWithLocations()?.get(value)?.let { context.getGotoTargetsForLocationString(it) }
}
