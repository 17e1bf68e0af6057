/*
 * Registers a string completion for a custom config model by checking its options in a fixed
 * order: "strings", then "dataFile", then "stringsWithLocation". The first option that yields
 * usable data wins and the method returns, so any later option is ignored. Each branch hands the
 * registrar a factory that builds a StaticStringsCompletion from a data source, the model's
 * transformer and a lookup element factory that the registrar supplies later. For a data file, the
 * JSON shape picks the source: a collection gives plain strings, and a map gives keys with
 * locations.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.files.ProjectFile
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory

class StaticStringsCompletionRegistrar : CompletionRegistrar<StringCompletion>() {
    override fun register(
        model: CompletionsModel,
        context: RegistrarContext,
        registrar: DynamicConfigCompletionRegistrar<StringCompletion>
    ) {
        // Null both for a non-collection and for a collection with no String elements, so an empty
        // or all-non-string list falls through to the "dataFile" check.
        val strings = model.options["strings"].getFromStrings()
        if (strings != null) {
            registrar.register(context.dynamicConfig.completion, object : StringCompletionFactory<StringCompletion>() {
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory) =
                    StaticStringsCompletion(strings, model.transformer, lookupElementFactory)
            })
            // Returning here keeps "dataFile" and "stringsWithLocation" from also being registered
            // when "strings" is usable.
            return
        }

        // Null when the option is not a String, when the context cannot calculate a path, or when
        // no project file exists at that path.
        val dataFilePath = model.options["dataFile"].getDataFilePath(context)
        if (dataFilePath != null) {
            // Only the file's shape is checked now, while its contents are read through the data
            // objects whenever completions or targets are requested.
            val type = ProjectFile.getJsonFileDataType(context.settings, dataFilePath)
            when (type) {
                ProjectFile.FileType.Collection -> {
                    registrar.register(context.dynamicConfig.completion, object : StringCompletionFactory<StringCompletion>() {
                        override fun create(lookupElementFactory: StringLiteralLookupElementFactory) = StaticStringsCompletion(
                            StaticStringsDataFileCompletionData(settings = context.settings, filePath = dataFilePath),
                            model.transformer,
                            lookupElementFactory
                        )
                    })
                }
                // A JSON object gives its keys as completions and its values as location strings
                // for navigation.
                ProjectFile.FileType.Map -> {
                    registrar.register(context.dynamicConfig.completion, object : StringCompletionFactory<StringCompletion>() {
                        override fun create(lookupElementFactory: StringLiteralLookupElementFactory) =
                            StaticStringsCompletion(
                                context.settings.getDataForFileStringWithLocations(dataFilePath),
                                model.transformer,
                                lookupElementFactory
                            )
                    })
                }
                else -> {}
            }
            // Once a data file path resolves, this return also skips "stringsWithLocation", even
            // when the file type matched neither branch.
            return
        }

        val stringsWithLocation = model.options["stringsWithLocation"].getFromStringsWithLocation()
        if (stringsWithLocation != null) {
            registrar.register(context.dynamicConfig.completion, object : StringCompletionFactory<StringCompletion>() {
                override fun create(lookupElementFactory: StringLiteralLookupElementFactory) = StaticStringsCompletion(
                    stringsWithLocation.getDataForStringWithLocations(),
                    model.transformer,
                    lookupElementFactory
                )
            })
        }
    }

    /**
     * The project file lookup serves only as an existence check, and the calculated path string is
     * what gets returned.
     */
    private fun Any?.getDataFilePath(context: RegistrarContext): String? {
        val filePath = context.calculatePath(this as? String) ?: return null
        context.settings.getProjectFile(filePath) ?: return null
        return filePath
    }
}
