/*
 * Turns the "eloquentFields" options of a custom completion model into a completion factory and
 * registers it for the dynamic config's references. The option "fetch" picks how the model class
 * is resolved, and "complete" picks which kind of Eloquent references is offered. The two choices
 * are made once in create. The returned factory then builds a new references object for each
 * lookup element factory it is given.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.completions.EloquentFieldsReferences
import com.selvotec.plugin.eloquent.completions.EloquentOneFieldOrRelationReferences
import com.selvotec.plugin.eloquent.completions.EloquentOneRelationReferences
import com.selvotec.plugin.eloquent.completions.EloquentRelationsWithFieldsReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.CurrentClassEloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.CurrentClassFieldEloquentInfoWrapper
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.DynamicConfigCompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.StringCompletionFactory
import com.lorlalin.plugin_pack.nullize

class EloquentFieldsCompletionRegistrar : CompletionRegistrar<StringReferences>() {
    override fun register(
        model: CompletionsModel,
        context: RegistrarContext,
        registrar: DynamicConfigCompletionRegistrar<StringReferences>
    ) {
        // The registrar receives the factory rather than a finished references object, so each
        // StringLiteralLookupElementFactory gets its own references instance.
        registrar.register(context.dynamicConfig.references, create(model))
    }

    private fun create(model: CompletionsModel): StringCompletionFactory<StringReferences> {
        // The cast is unchecked, so a missing or non-map option leaves optionsMap null, and every
        // option below then falls back to its default.
        val optionsMap = model.options["eloquentFields"] as? Map<String, Any?>
        // The default "current" matches no branch of the when, so a missing "fetch" ends in the
        // else branch and uses defaultEloquentWrapperFactory.
        val fetch = optionsMap?.get("fetch") as? String ?: "current"

        val eloquentInfoWrapperFactory = when (fetch) {
            "currentClass" -> CurrentClassEloquentInfoWrapper.FACTORY
            "classField" -> {
                // This value is captured once by the lambda below and reused for every completion
                // context, so the wrapper reads the same class field each time, "model" unless
                // configured.
                val fieldName = optionsMap?.get("classField") as? String ?: "model"
                { ctx: CompletionContext ->
                    CurrentClassFieldEloquentInfoWrapper(ctx.referenceElement, fieldName)
                }
            }

            else -> defaultEloquentWrapperFactory
        }

        // A missing "complete" becomes "fields", which matches no named branch and lands in the
        // else branch with AllFieldsFetcher; only "databaseFields" switches to RealFieldsFetcher.
        return when (optionsMap?.get("complete") as? String ?: "fields") {
            "databaseFields" -> object : StringCompletionFactory<StringReferences>() {
                override fun create(it: StringLiteralLookupElementFactory): StringReferences {
                    return EloquentFieldsReferences(RealFieldsFetcher, lookupElementFactory = it, wrapperFactory = eloquentInfoWrapperFactory)
                }
            }

            "relations" -> object : StringCompletionFactory<StringReferences>() {
                override fun create(it: StringLiteralLookupElementFactory): StringReferences {
                    return EloquentOneRelationReferences(eloquentInfoWrapperFactory, it)
                }
            }

            "fieldsAndRelations" -> object : StringCompletionFactory<StringReferences>() {
                override fun create(it: StringLiteralLookupElementFactory): StringReferences {
                    return EloquentOneFieldOrRelationReferences(lookupElementFactory = it, wrapperFactory = eloquentInfoWrapperFactory)
                }
            }

            "deepRelations" -> object : StringCompletionFactory<StringReferences>() {
                override fun create(it: StringLiteralLookupElementFactory): StringReferences {
                    // The provider is rebuilt on each create call from the same options map, so
                    // every references instance gets equal separators but not a shared provider.
                    var referencesProvider = buildDeepRelationsReferenceProvider(optionsMap)
                    return EloquentRelationsWithFieldsReferences(eloquentInfoWrapperFactory, it, referencesProvider)
                }
            }

            else -> object : StringCompletionFactory<StringReferences>() {
                override fun create(it: StringLiteralLookupElementFactory): StringReferences {
                    return EloquentFieldsReferences(AllFieldsFetcher, lookupElementFactory = it, wrapperFactory = eloquentInfoWrapperFactory)
                }
            }
        }
    }

    /**
     * Reads the three separator options for the nested relation references, defaulting to ".", ":"
     * and "," respectively.
     */
    private fun buildDeepRelationsReferenceProvider(optionsMap: Map<String, Any?>?): EloquentLiteralReferencesProvider {
        var referencesProvider: EloquentLiteralReferencesProvider
        // toString lets non-string option values such as numbers count as their text, and nullize
        // returning null falls back to the default.
        val relationsSeparator = optionsMap?.get("relationsSeparator")?.toString()?.nullize() ?: "."
        val relationFieldsSeparator = optionsMap?.get("relationFieldsSeparator")?.toString()?.nullize() ?: ":"
        val fieldsSeparator = optionsMap?.get("fieldsSeparator")?.toString()?.nullize() ?: ","
        referencesProvider = EloquentLiteralReferencesProvider(
            relationsSeparator = relationsSeparator,
            fieldsSeparator = fieldsSeparator,
            relationFieldsSeparator = relationFieldsSeparator
        )
        return referencesProvider
    }
}
