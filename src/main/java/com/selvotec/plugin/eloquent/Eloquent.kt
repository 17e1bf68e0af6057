/*
 * Builds, once and on first use, the table that maps Eloquent and query builder method calls to
 * the string completions offered inside their arguments. Each entry is a CompletionPair that joins
 * a condition on the call (method name, parameter index or constructed attribute class) with a
 * references provider. The provider decides which fields or relations to fetch, how names already
 * typed are found as duplicates, and which wrapper supplies the model info. The pairs are grouped
 * into linked lists that are passed positionally to StringInParameterListCompletion, one list for
 * each kind of string position, such as plain parameters, array values or array keys. Shared
 * providers are built first and then varied through with* calls, and per-relation entries
 * generated from EloquentRelationMeta are added to the parameter list.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodPrefixCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.ParametersCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.eloquent.completions.EloquentCastValueReferences
import com.selvotec.plugin.eloquent.completions.EloquentFieldsReferences
import com.selvotec.plugin.eloquent.completions.EloquentOneRelationReferences
import com.selvotec.plugin.eloquent.completions.EloquentRelationsReferences
import com.selvotec.plugin.eloquent.completions.EloquentRelationsWithFieldsReferences
import com.selvotec.plugin.eloquent.completions.EloquentWithMethodInnerReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.database.completions.QueryBuilderConditions
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.eloquent.references.allFields.AllKeysFromRequestLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.SimpleValuesAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.DateFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.VirtualFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.WithoutServiceFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.CurrentClassEloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentFactoryMagicMethodWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodParameterWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentParametrizedRelationWrapper
import com.selvotec.plugin.validation.Validation
import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

/**
 * Singleton that holds the completion table together with the two method-name sets that the table
 * reads while it is being built.
 */
object Eloquent {
    /**
     * The value is built lazily, and this matters beyond cost. The initializer reads
     * relationFieldAndLambdaMethods and morphRelationFieldAndLambdaMethods, which are declared
     * further down. Object properties are initialized in declaration order, so an eager
     * initializer would run before those sets are assigned and would see them unset. With lazy,
     * the table is built on first access, after the whole object has been initialized.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // Methods whose first parameter is a relation name
        val simpleRelationHelpersStrings = setOf("through", "has", "orHas", "doesntHave", "orDoesntHave", "hasOne", "hasMany", "loadMorph", "whenLoaded")
        // Morph variants whose first parameter is also a relation name. They are merged into the
        // union below rather than given a pair of their own.
        val morphRelationMethodsStrings = setOf("whereMorphedTo", "orWhereMorphedTo")
        // Relation-condition methods. Only whereRelation, orWhereRelation and withWhereRelation
        // from this set also appear again further down, where their second parameter is completed
        // with fields.
        val hasMDStrings = setOf("whereRelation", "orWhereRelation", "whereMorphRelation", "orWhereMorphRelation", "whereDoesntHaveRelation", "orWhereDoesntHaveRelation", "withWhereRelation", "whereMorphDoesntHaveRelation", "orWhereMorphDoesntHaveRelation")
        // Aggregate methods. The first parameter is completed with a relation name through the
        // union below. The second parameter is completed with a field, because the same names are
        // spread into methodParameterCondition(2, ...) in the parameter list.
        val aggregationStrings = setOf("withAggregate", "withAvg", "withMin", "withMax", "withSum", "loadAggregate", "loadAvg", "loadMin", "loadMax", "loadSum")

        // Union of the four sets above. For example, "withSum" enters through aggregationStrings
        // and "has" enters through simpleRelationHelpersStrings. A name that appears in more than
        // one set is kept once, because the result is a set.
        val relationsWithAggregationStrings = simpleRelationHelpersStrings + morphRelationMethodsStrings + hasMDStrings + aggregationStrings
        // Full set of methods whose first parameter completes relation names, through the
        // methodParameterCondition(1, ...) pair in the parameter list. It extends the union with
        // the whereHas-style and morph sets declared on the object.
        val simpleParametrizedRelationStrings = relationsWithAggregationStrings + relationFieldAndLambdaMethods + morphRelationFieldAndLambdaMethods

        // Factory magic methods: has*() with a second parameter, for*() with a first parameter
        val factoryMagicMethodsCondition = conditionAny(
            conditionAll(MethodPrefixCondition("has"), ParameterCondition(2)),
            conditionAll(MethodPrefixCondition("for"), ParameterCondition(1))
        )
        // Wrapper factory that takes its model info from the method parameter at index 1. It is
        // shared by every assertDatabaseFieldsInArrayKeys pair, in the array values, array keys,
        // field names and array keys with fields lists, so changing it changes all four.
        val databaseHasEloquentWrapperFactory = { context: CompletionContext -> EloquentMethodParameterWrapper(context, 1) }
        // Relation-loading methods. The same condition is paired with
        // EloquentRelationsWithFieldsReferences in the parameter list, the array values list and
        // the array keys list, so one literal covers "with('posts')", "with(['posts'])" and array
        // keys inside "with([...])".
        val relationCondition = MethodNameCondition("with", "load", "loadMissing", "loadExists")
        // Matches parameter 1 of bulk-insert style methods. It is used only by the last two lists,
        // field names and array keys with fields, which pair it with the key-oriented providers.
        val keyInArrayMethods = methodParameterCondition(1, "createMany", "fillAndInsert", "fillAndInsertOrIgnore", "fillForInsert")

        // Real fields of the current class. They are resolved through
        // CurrentClassEloquentInfoWrapper rather than the default wrapper, with duplicates checked
        // across the parameter list. This is the base for the guarded, hidden, visible and
        // sluggable attribute entries. Those entries in the array values list switch to
        // ArrayValuesDuplicateFinder through withDuplicateFinder.
        val currentModelRealFields = EloquentFieldsReferences(
            RealFieldsFetcher,
            ParameterListDuplicateFinder.INSTANCE,
            wrapperFactory = CurrentClassEloquentInfoWrapper.FACTORY,
            allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE
        )
        // Variant for the fillable attribute. WithoutServiceFieldsFetcher is wrapped around
        // RealFieldsFetcher, so this entry offers a filtered subset of the fields that the
        // guarded, hidden and visible entries offer.
        val currentModelRealFieldsWithoutService = currentModelRealFields.withFieldFetcher(WithoutServiceFieldsFetcher(RealFieldsFetcher))
        // Base provider with only a fetcher given, so the duplicate finder, wrapper factory and
        // all-fields provider keep the defaults of EloquentFieldsReferences. The array keys and
        // array keys with fields lists use it for insert-style keys and assertDatabase keys.
        val realFields = EloquentFieldsReferences(RealFieldsFetcher)
        // Key-oriented variant: duplicates are looked up among existing array keys, and lookup
        // elements are built for key positions. The array values list derives further variants
        // from it by swapping in AllFieldsFetcher, another wrapper or
        // AllKeysFromRequestLookupProvider, so changes here reach all of those entries.
        val realFieldsForKeys = realFields.withDuplicateFinder(ArrayKeysDuplicateFinder.INSTANCE)
            .withLookupElementFactory(ArrayKeyLookupElementFactory.INSTANCE)

        // The constructor arguments are positional lists, in order: parameters, array values,
        // array keys, three lists of key-value pairs, field names, and array keys with fields.
        // Moving a list changes the kind of position its pairs apply to. The three key-value lists
        // wrap their CompletionPair in ArrayKeyValueCompletionPair with TrueCondition, and only
        // the second of them adds withCasts. A method name can appear in several lists, for
        // example "allowedIncludes" or the assertDatabase conditions, so each list must be edited
        // separately when one call is changed.
        StringInParameterListCompletion(
            // methods for which completion is built
            linkedListOf(
                // fields
                CompletionPair(
                    MethodNameCondition("select"),
                    EloquentFieldsReferences(AllFieldsFetcher, ParameterListDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE)
                ),
                CompletionPair(
                    MethodNameCondition("all", "groupBy", "pluck", "isDirty", "isClean", "keyBy", "wasChanged", "makeHidden", "makeVisible"),
                    EloquentFieldsReferences(AllFieldsFetcher, ParameterListDuplicateFinder.INSTANCE)
                ),
                CompletionPair(
                    conditionAll(MethodNameCondition("whereColumn", "orWhereColumn"), ParametersCondition(setOf(1, 2, 3))),
                    EloquentFieldsReferences(RealFieldsFetcher),
                ),
                CompletionPair(
                    QueryBuilderConditions.fields,
                    EloquentFieldsReferences(AllFieldsFetcher)
                ),
                CompletionPair(
                    QueryBuilderConditions.dateFields,
                    EloquentFieldsReferences(DateFieldsFetcher)
                ),

                // relations
                // Model::withCount(['posts', 'videos' as post_count])
                CompletionPair(
                    MethodNameCondition("withCount", "withExists", "loadCount"),
                    EloquentRelationsReferences()
                ),

                CompletionPair(
                    MethodNameCondition("without", "getRelation", "setRelation", "unsetRelation", "relationLoaded", "withoutRelation"),
                    EloquentOneRelationReferences()
                ),


                CompletionPair(
                    relationCondition,
                    EloquentRelationsWithFieldsReferences()
                ),
                // Model::whereHas('posts'), Model::hasMorph('commentable', [Post::class, Video::class])
                CompletionPair(
                    methodParameterCondition(1, simpleParametrizedRelationStrings),
                    EloquentRelationsReferences()
                ),
                CompletionPair(
                    methodParameterCondition(2, "whereBelongsTo", "orWhereBelongsTo"),
                    EloquentRelationsReferences()
                ),
                // fields-aggregate
                CompletionPair(
                    QueryBuilderConditions.aggregateMethods,
                    EloquentFieldsReferences(RealFieldsFetcher)
                ),
                // $model->set('title', 'name')
                CompletionPair(
                    methodParameterCondition(1, "set"),
                    EloquentFieldsReferences(RealFieldsFetcher)
                ),
                CompletionPair(
                    Validation.fieldNamesCondition,
                    EloquentFieldsReferences(RealFieldsFetcher, wrapperFactory = { EloquentMethodParameterWrapper(it, 1) })
                ),

                CompletionPair(
                    methodParameterCondition(1, "whenAppended"),
                    EloquentFieldsReferences(VirtualFieldsFetcher)
                ),
                CompletionPair(
                    MethodNameCondition("append", "allowedAppends"),
                    EloquentFieldsReferences(VirtualFieldsFetcher, ParameterListDuplicateFinder.INSTANCE)
                ),
                CompletionPair(
                    MethodNameCondition("allowedFields", "allowedFilters", "allowedSorts"),
                    EloquentFieldsReferences(RealFieldsFetcher, ParameterListDuplicateFinder.INSTANCE)
                ),
                CompletionPair(
                    MethodNameCondition("allowedIncludes"),
                    EloquentRelationsReferences()
                ),
                // Model::query()->withAvg(REL, FIELD)->get();
                CompletionPair(
                    methodParameterCondition(2, *aggregationStrings.toTypedArray(), "whereRelation", "orWhereRelation", "withWhereRelation"),
                    EloquentFieldsReferences(RealFieldsFetcher, wrapperFactory = {
                        defaultEloquentWrapperFactory(it)?.let { baseInfo ->
                            EloquentParametrizedRelationWrapper(baseInfo, 0, it)
                        }
                    })
                ),

                // Model::for()
                CompletionPair(
                    methodParameterCondition(2, "for"),
                    EloquentRelationsReferences()
                ),

                CompletionPair(
                    NewClassFqnCondition.createWithParameter(1, EloquentSpecificAttributes.sluggableAttributeFqn.value),
                    EloquentFieldsReferences(RealFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE, wrapperFactory = CurrentClassEloquentInfoWrapper.FACTORY)
                ),

                CompletionPair(
                    NewClassFqnCondition(EloquentSpecificAttributes.fillableAttributeFqn.value),
                    currentModelRealFieldsWithoutService
                ),

                CompletionPair(
                    NewClassFqnCondition(listOf(EloquentSpecificAttributes.guardedAttributeFqn, EloquentSpecificAttributes.hiddenAttributeFqn, EloquentSpecificAttributes.visibleAttributeFqn, EloquentSpecificAttributes.sluggableAttributeFqn)),
                    currentModelRealFields
                )
            ) + generateRelationMethodCompletions(),
            // array values
            linkedListOf(
                // Model::all(['first_name', 'last_name']
                CompletionPair(
                    methodParameterCondition(1, "select", "all"),
                    EloquentFieldsReferences(RealFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE)
                ),
                // Model::makeHidden/makeVisible
                CompletionPair(
                    conditionAny(
                        methodParameterCondition(
                            1, "only", "except", "setHidden", "setVisible", "makeHidden", "makeVisible", "mergeVisible", "mergeHidden"
                        ),
                        methodParameterCondition(2, "makeHiddenIf", "makeVisibleIf"),
                    ),
                    EloquentFieldsReferences(AllFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE)
                ),
                CompletionPair(
                    QueryBuilderConditions.fieldsInArrayValues,
                    EloquentFieldsReferences(AllFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE)
                ),
                // fields-aggregate, with real fields
                CompletionPair(
                    QueryBuilderConditions.aggregateMethods,
                    EloquentFieldsReferences(RealFieldsFetcher)
                ),
                CompletionPair(
                    conditionAny(QueryBuilderConditions.whereMethods, MethodNameCondition("sequence", "forEachSequence")),
                    realFieldsForKeys.withFieldFetcher(AllFieldsFetcher)
                ),
                CompletionPair(
                    QueryBuilderConditions.fieldsInArrayKeys,
                    realFieldsForKeys.withAllFieldsLookupProvider(AllKeysFromRequestLookupProvider.INSTANCE)
                ),

                // without for array
                CompletionPair(
                    methodParameterCondition(1, "without", "withCount", "withExists", "setRelations", "loadCount", "withoutRelation"),
                    EloquentRelationsReferences()
                ),
                CompletionPair(
                    conditionAny(
                        MethodNameCondition("allowedAppends"),
                        methodParameterCondition(1, "append", "setAppends"),
                        NewClassFqnCondition.createWithParameter(1, EloquentSpecificAttributes.appendsAttributeFqn.value),
                    ),
                    EloquentFieldsReferences(VirtualFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE)
                ),

                CompletionPair(
                    relationCondition,
                    EloquentRelationsWithFieldsReferences()
                ),

                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    realFieldsForKeys.withWrapperFactory(databaseHasEloquentWrapperFactory)
                ),

                CompletionPair(
                    MethodNameCondition("allowedFields", "allowedFilters", "allowedSorts"),
                    EloquentFieldsReferences(RealFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE)
                ),

                CompletionPair(
                    MethodNameCondition("allowedIncludes"),
                    EloquentRelationsReferences()
                ),

                CompletionPair(
                    factoryMagicMethodsCondition,
                    realFieldsForKeys.withWrapperFactory(EloquentFactoryMagicMethodWrapper.factory)
                ),

                CompletionPair(
                    NewClassFqnCondition.createWithParameter(1, EloquentSpecificAttributes.fillableAttributeFqn.value),
                    currentModelRealFieldsWithoutService.withDuplicateFinder(ArrayValuesDuplicateFinder.INSTANCE)
                ),

                CompletionPair(
                    NewClassFqnCondition.createWithParameter(1, listOf(EloquentSpecificAttributes.guardedAttributeFqn, EloquentSpecificAttributes.hiddenAttributeFqn, EloquentSpecificAttributes.visibleAttributeFqn, EloquentSpecificAttributes.sluggableAttributeFqn)),
                    currentModelRealFields.withDuplicateFinder(ArrayValuesDuplicateFinder.INSTANCE)
                ),

                CompletionPair(
                    NewClassFqnCondition.createWithParameter(1, EloquentSpecificAttributes.touchesAttributeFqn.value),
                    EloquentOneRelationReferences(CurrentClassEloquentInfoWrapper.FACTORY)
                )
            ),
            // array keys
            linkedListOf(
                CompletionPair(
                    conditionAny(QueryBuilderConditions.whereMethods, MethodNameCondition("sequence", "forEachSequence")),
                    EloquentFieldsReferences(AllFieldsFetcher)
                ),
                // DB::table('users')->insert(['id' => 5, 'email' => 'foo@mail.example', 'votes' => 0]);
                CompletionPair(
                    QueryBuilderConditions.fieldsInArrayKeys,
                    realFields
                ),
                CompletionPair(
                    methodParameterCondition(1, setOf("without", "withCount", "withExists", "setRelations", "loadCount")),
                    EloquentRelationsReferences()
                ),
                CompletionPair(
                    relationCondition,
                    EloquentRelationsWithFieldsReferences()
                ),
                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    realFields.withWrapperFactory(databaseHasEloquentWrapperFactory)
                        .withDuplicateFinder(ArrayKeysDuplicateFinder.INSTANCE)
                ),
                CompletionPair(
                    factoryMagicMethodsCondition,
                    EloquentFieldsReferences(RealFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, wrapperFactory = EloquentFactoryMagicMethodWrapper.factory)
                ),
            ),

            linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        MethodNameCondition("with", "load"),
                        EloquentWithMethodInnerReferences()
                    )
                ),
            ),

            linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        MethodNameCondition("with", "load"),
                        EloquentWithMethodInnerReferences()
                    )
                ),
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        MethodNameCondition("withCasts"),
                        EloquentCastValueReferences()
                    )
                ),
            ),

            linkedListOf(
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        MethodNameCondition("with", "load"),
                        EloquentWithMethodInnerReferences()
                    )
                ),
            ),

            // field names
            linkedListOf(
                CompletionPair(
                    keyInArrayMethods,
                    realFieldsForKeys
                ),

                CompletionPair(
                    methodParameterCondition(1, "whereColumn", "orWhereColumn"),
                    EloquentFieldsReferences(RealFieldsFetcher)
                ),

                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    realFieldsForKeys.withWrapperFactory(databaseHasEloquentWrapperFactory)
                ),
            ),

            // array keys with fields
            linkedListOf(
                CompletionPair(
                    keyInArrayMethods,
                    EloquentFieldsReferences(RealFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE)
                ),

                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    realFields.withWrapperFactory(databaseHasEloquentWrapperFactory)
                )
            )
        )
    }

    /**
     * Methods whose first parameter is a relation name and whose later parameter takes a closure.
     * The set is merged into simpleParametrizedRelationStrings inside the lazy initializer, which
     * must not run before this property is assigned.
     */
    val relationFieldAndLambdaMethods = setOf("whereHas", "orWhereHas", "whereDoesntHave", "orWhereDoesntHave", "withWhereHas")
    /**
     * Morph counterparts of the set above, used in the same way. For "hasMorph('commentable',
     * [Post::class, Video::class])", only the first argument is completed with relation names by
     * this table.
     */
    val morphRelationFieldAndLambdaMethods = setOf("doesntHaveMorph", "orDoesntHaveMorph", "whereHasMorph", "orWhereHasMorph", "hasMorph", "orHasMorph", "whereDoesntHaveMorph", "orWhereDoesntHaveMorph")


    /**
     * Builds one pair for each method in EloquentRelationMeta.allMethods. The condition is the
     * conditionAny of methodParameterCondition over every index from allIndices() of that method.
     * For example, a method reporting indices 2 and 3 gets field completion when the cursor is in
     * either parameter 2 or parameter 3 of a call with its name. Every generated pair uses
     * AllFieldsFetcher with EmptyDuplicateFinder. The result is appended after the hand-written
     * pairs of the parameter list.
     */
    private fun generateRelationMethodCompletions(): LinkedList<CompletionPair<StringReferences>> = EloquentRelationMeta.allMethods.map { eloquentRelationMethod ->
        CompletionPair<StringReferences>(
            eloquentRelationMethod.allIndices()
                .map { methodParameterCondition(it, eloquentRelationMethod.name) }
                .let { conditionAny(it) },
            EloquentFieldsReferences(AllFieldsFetcher, EmptyDuplicateFinder.INSTANCE)
        )
    }.let { LinkedList(it) }
}
