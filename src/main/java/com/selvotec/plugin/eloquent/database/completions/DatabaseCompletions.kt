/*
 * Maps PHP call sites in Laravel-style code to completion providers that offer database table
 * names or column names, and separately loads the project's tables on request. Each entry pairs a
 * condition tree with either a DatabaseTableCompletion or a DatabaseTableFieldCompletion. The
 * condition trees are built from method-name, parameter-position, facade and receiver-class checks
 * combined through conditionAll and conditionAny. The pairs are grouped into five linked lists
 * handed to one StringInParameterListCompletion, which is built lazily once and then shared, while
 * getProjectTables picks a metadata source on every call and returns whatever tables that source
 * fetches.
 */
package com.selvotec.plugin.eloquent.database.completions

import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParametersCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.threading.EmptyProgressTextReporter
import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.completions.fieldNamesFetch.FieldNamesOnly
import com.selvotec.plugin.eloquent.database.completions.fieldNamesFetch.FieldNamesWithAlias
import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableNameFirstParameterFetcher
import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableNameForBlueprintMethods
import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableNameFromCallFetcher
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrationsMetaSource
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.validation.Validation
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Receiver class names shared by the query-builder pairs below. The EloquentSpecificClasses
 * entries are unwrapped through value and collected into a Set, so at most five names remain, any
 * repeated name collapses to one, and membership does not depend on order.
 */
private val builderFqnList = setOf(
    EloquentSpecificClasses.queryBuilderFqn,
    EloquentSpecificClasses.queryBuilderInterfaceFqn,
    EloquentSpecificClasses.eloquentBuilderFqn,
    EloquentSpecificClasses.eloquentBuilderInterfaceFqn,
    EloquentSpecificClasses.baseBuilderFqn,
).map { it.value }.toSet()

/**
 * Matches when the call's receiver is one of the builder classes, either as written statically or
 * as resolved from its type, and conditionAny needs only one of the two to pass. Every pair in
 * this document that uses it wraps it in conditionAll with a method, parameter or array condition,
 * so a builder receiver alone never selects a completion.
 */
private val queryBuilderClassCondition = conditionAny(
    StaticClassFqnCondition(builderFqnList, true),
    ResolvedClassFqnCondition(builderFqnList),
)

/**
 * Singleton holding the completion table and the table loader. Its only state is
 * bluePrintCondition and the lazily built completion, both set once and not reassigned afterwards,
 * while the builder conditions it relies on sit at file level.
 */
object DatabaseCompletions {
    // Accepts either the schema Blueprint or a ColumnDefinition as receiver, so a call made on a
    // column definition matches just as a call on the blueprint itself does. Both pairs that use
    // it read the table name through TableNameForBlueprintMethods and offer plain names through
    // FieldNamesOnly.
    private val bluePrintCondition = conditionAny(
        StaticClassFqnCondition("\\Illuminate\\Database\\Schema\\Blueprint", "\\Illuminate\\Database\\Schema\\ColumnDefinition"),
        ResolvedClassFqnCondition("\\Illuminate\\Database\\Schema\\Blueprint", "\\Illuminate\\Database\\Schema\\ColumnDefinition"),
    );

    // Built on the first read and reused afterwards; Kotlin's default lazy is synchronized, so
    // concurrent first reads still construct the whole table once. Three lists go in positionally
    // and the last two by name, and those two named lists each hold a single
    // assertDatabaseFieldsInArrayKeys pair, one with ArrayKeyLookupElementFactory.INSTANCE and one
    // without. Table names come from TableNameFromCallFetcher for builder chains,
    // TableNameForBlueprintMethods for schema blueprints, and TableNameFirstParameterFetcher for
    // the assert and validation pairs.
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        // Worked trace on the first list: for join('users', 'users.id', '=', 'posts.user_id') on a
        // builder, position 1 meets the from/join pair and gets table names, while positions 2 to
        // 4 meet the join pair with ParametersCondition(setOf(2, 3, 4)) and get column names;
        // whereColumn takes positions 1 to 3 instead. The method name table appears in both the
        // DB/Connection pair and the Schema pair, and only the receiver condition decides which
        // one applies. Builder and join-clause pairs use FieldNamesWithAlias, while the
        // validation-rule, blueprint and assert pairs use FieldNamesOnly.
        return@lazy StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "table"),
                        conditionAny(
                            FacadeNameCondition("DB", "Db"),
                            StaticClassFqnCondition("\\Illuminate\\Database\\Connection"),
                            ResolvedClassFqnCondition("\\Illuminate\\Database\\Connection")
                        )
                    ),
                    DatabaseTableCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "from", "join", "selectSub", "fromSub"),
                        queryBuilderClassCondition
                    ),
                    DatabaseTableCompletion()
                ),
                CompletionPair(
                    QueryBuilderConditions.assertDatabaseTables,
                    DatabaseTableCompletion()
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        EloquentSpecificAttributes.tableAttributeFqn.value
                    ),
                    DatabaseTableCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(
                            1,
                            "table",
                            "drop",
                            "dropIfExists",
                            "rename",
                            "getIndexes",
                            "hasColumns",
                            "whenTableHasColumn",
                            "whenTableDoesntHaveColumn",
                            "getIndexListing",
                            "hasIndex",
                            "whenTableHasIndex",
                            "whenTableDoesntHaveIndex",
                            "getForeignKeys",
                            "getColumnType",
                            "dropColumns",
                            "getColumnListing",
                            "hasView",

                            "hasTable",
                            "hasColumn",
                            "getColumns"
                        ),
                        conditionAny(
                            FacadeNameCondition("Schema"),
                            StaticClassFqnCondition("\\Illuminate\\Database\\Schema\\Builder")
                        )
                    ),
                    DatabaseTableCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        conditionAny(
                            QueryBuilderConditions.fields,
                            QueryBuilderConditions.dateFields,
                            QueryBuilderConditions.aggregateMethods,
                            methodParameterCondition(1, "get"),
                            MethodNameCondition("select", "addSelect", "groupBy", "pluck"),
                            conditionAll(
                                MethodNameCondition("whereColumn", "orWhereColumn"),
                                ParametersCondition(setOf(1, 2, 3))
                            ),
                            conditionAll(
                                MethodNameCondition("join", "joinWhere", "leftJoin", "rightJoin", "crossJoin"),
                                ParametersCondition(setOf(2, 3, 4))
                            ),
                        ),
                        queryBuilderClassCondition,
                    ),
                    DatabaseTableFieldCompletion(TableNameFromCallFetcher, FieldNamesWithAlias)
                ),
                CompletionPair(
                    conditionAll(
                        QueryBuilderConditions.fields,
                        conditionAny(
                            StaticClassFqnCondition(
                                setOf(
                                    "\\Illuminate\\Validation\\Rules\\Unique",
                                    "\\Illuminate\\Validation\\Rules\\Exists",
                                ),
                                true,
                            ),
                            ResolvedClassFqnCondition("\\Illuminate\\Validation\\Rules\\DatabaseRule"),
                        ),
                    ),
                    DatabaseTableFieldCompletion(TableNameFromCallFetcher, FieldNamesOnly)
                ),
                CompletionPair(
                    conditionAll(
                        MethodNameCondition("on", "orOn"),
                        ParametersCondition(setOf(1, 2, 3)),
                        StaticClassFqnCondition("\\Illuminate\\Database\\Query\\JoinClause", "\\Illuminate\\Database\\Query\\JoinLateralClause")
                    ),
                    DatabaseTableFieldCompletion(
                        TableNameFromCallFetcher,
                        FieldNamesWithAlias
                    )
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "after", "index", "unique"),
                        bluePrintCondition
                    ),
                    DatabaseTableFieldCompletion(
                        TableNameForBlueprintMethods,
                        FieldNamesOnly
                    )
                ),
                CompletionPair(
                    Validation.tableNamesCondition,
                    DatabaseTableCompletion()
                ),
                CompletionPair(
                    Validation.fieldNamesCondition,
                    DatabaseTableFieldCompletion(
                        TableNameFirstParameterFetcher, FieldNamesOnly
                    )
                )
            ),
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "select", "addSelect", "get"),
                        queryBuilderClassCondition
                    ),
                    DatabaseTableFieldCompletion(TableNameFromCallFetcher, FieldNamesWithAlias)
                ),
                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    DatabaseTableFieldCompletion(
                        TableNameFirstParameterFetcher, FieldNamesOnly,
                        ArrayKeyLookupElementFactory.INSTANCE
                    )
                ),
                CompletionPair(
                    conditionAll(
                        QueryBuilderConditions.fieldsInArrayValues,
                        queryBuilderClassCondition
                    ),
                    DatabaseTableFieldCompletion(TableNameFromCallFetcher, FieldNamesWithAlias)
                ),
                CompletionPair(
                    conditionAll(
                        conditionAny(
                            QueryBuilderConditions.whereMethods,
                            QueryBuilderConditions.fieldsInArrayKeys,
                            QueryBuilderConditions.aggregateMethods
                        ),
                        queryBuilderClassCondition,
                    ),
                    DatabaseTableFieldCompletion(TableNameFromCallFetcher, FieldNamesWithAlias, ArrayKeyLookupElementFactory.INSTANCE)
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "index", "unique"),
                        bluePrintCondition
                    ),
                    DatabaseTableFieldCompletion(
                        TableNameForBlueprintMethods,
                        FieldNamesOnly
                    )
                ),
            ),
            linkedListOf(
                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    DatabaseTableFieldCompletion(
                        TableNameFirstParameterFetcher, FieldNamesOnly
                    )
                ),
                CompletionPair(
                    conditionAll(
                        conditionAny(
                            QueryBuilderConditions.whereMethods,
                            QueryBuilderConditions.fieldsInArrayKeys,
                        ),
                        queryBuilderClassCondition
                    ),
                    DatabaseTableFieldCompletion(
                        TableNameFromCallFetcher, FieldNamesWithAlias
                    )
                )
            ),
            arrayInArrayCompletions = linkedListOf(
                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    DatabaseTableFieldCompletion(
                        TableNameFirstParameterFetcher, FieldNamesOnly,
                        ArrayKeyLookupElementFactory.INSTANCE
                    )
                ),
            ),
            arrayInArrayKeyCompletions = linkedListOf(
                CompletionPair(
                    QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
                    DatabaseTableFieldCompletion(
                        TableNameFirstParameterFetcher, FieldNamesOnly
                    )
                ),
            ),
        )
    }

    // Resolves the metadata source anew on every call and keeps no cache here, so each call runs a
    // full fetch. The extension-point lookup is consulted first, and any non-null source it
    // returns replaces the migration-based default entirely.
    fun getProjectTables(settings: LaravelIdeaSettings): DatabaseTables {
        // Without an extension-provided source, tables are read from the project's migrations
        val metaSource = ExtensionPoints.instance.getDatabaseMetaSource(settings) ?: DatabaseFromMigrationsMetaSource();
        // The fetcher is scoped to the project carried by the given settings, so settings from
        // another project read that project's tables.
        val tableNamesFetcher = metaSource.getTablesFetcher(settings.project)
        // A fresh EmptyProgressTextReporter is passed on each call, and the DatabaseTables result
        // is returned to the caller unchanged.
        return tableNamesFetcher.getTables(EmptyProgressTextReporter())
    }
}
