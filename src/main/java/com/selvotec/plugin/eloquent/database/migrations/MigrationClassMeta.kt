/*
 * Reads the `up` method of a PHP migration class and turns its schema-builder calls into a list of
 * `TableChange` records: added fields, column renames, removals, foreign keys, table renames and
 * table drops. `get` classifies each call found in `up` with `getMigrationOperation` and sends it
 * to one of four builders. The column builder walks the closure, rebuilds each `$table->...` chain
 * with `reversedMethodReferences`, then branches on the chain's first call name, with
 * `addFieldFromCalls` handling column types. Every string resolved along the way adds its
 * dependencies to the shared `dependencies` set, which is returned alongside the changes.
 */
package com.selvotec.plugin.eloquent.database.migrations

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.getTableNameFromField
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.psi.visitors.FilteringWalkingVisitor
import com.selvotec.plugin.common.stringValues.DeepStringValueResolver
import com.selvotec.plugin.common.stringValues.ResultWithDependencies
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.eloquent.database.DatabaseFieldTypeGuesser
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.models.TableChange
import com.selvotec.plugin.eloquent.database.models.TableFieldRemove
import com.selvotec.plugin.eloquent.database.models.TableFieldRename
import com.selvotec.plugin.eloquent.database.models.TableForeignKey
import com.selvotec.plugin.eloquent.database.source.getFieldTypeFromString
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Each instance reads one class; `settings` supplies the raw-column type mapping and the table of
 * extra column methods used when no built-in name matches.
 */
class MigrationClassMeta(private val phpClass: PhpClass, private val settings: LaravelIdeaSettings) {
    /**
     * Every string resolved through this instance adds its dependencies here. Nothing clears the
     * set, so a second `get` call passes the same set object, grown further, to its result.
     */
    val dependencies: MutableSet<Any> = mutableSetOf()

    companion object {
        // One resolver is shared by all instances; its override declares no fields of its own.
        private val stringResolver = MigrationStringValueResolver()
    }

    /**
     * Only the `rawColumn` branch uses this, to read a type and nullability out of a raw SQL type
     * string.
     */
    private val guesser = DatabaseFieldTypeGuesser()

    /**
     * The four kinds of top-level call that `get` sends to a builder; any other call gets no kind
     * and is dropped.
     */
    enum class MigrationOperation {
        COLUMNS_CHANGE, TABLE_RENAME, TABLE_DROP, SCHEMA_DROP
    }

    /**
     * Returns null only when `up` is not found; an `up` with no recognised calls gives an empty
     * list with whatever dependencies were collected.
     */
    fun get(): ResultWithDependencies<List<TableChange>>? {
        // Calls whose kind is null, or whose builder returns null, are skipped by `mapNotNull`, so
        // the list holds one change per usable call, in source order.
        phpClass.findOwnMethodByName("up")?.let { function ->
            return ResultWithDependencies(
                findNearestChildren(function, MethodReference::class.java).mapNotNull { migrationMethod ->
                    when (getMigrationOperation(migrationMethod)) {
                        // For example, `Schema::create('users', fn)` and `Schema::table('users',
                        // fn)` both land here.
                        MigrationOperation.COLUMNS_CHANGE -> getFieldChanges(migrationMethod)
                        MigrationOperation.TABLE_RENAME -> getTableRenameChanges(migrationMethod)
                        MigrationOperation.TABLE_DROP -> getTableDropChanges(migrationMethod)
                        MigrationOperation.SCHEMA_DROP -> getSchemaDropColumnsChanges(migrationMethod)
                        else -> null
                    }
                },
                dependencies
            )
        }

        // Distinct from an empty result: null means there is no `up` method to read at all.
        return null
    }

    /**
     * Expects (table name, closure). Fewer than two arguments, or a table name that cannot be
     * resolved, drops the whole change.
     */
    private fun getFieldChanges(migrationMethod: MethodReference): TableChange? {
        if (migrationMethod.parameters.size < 2) {
            return null
        }

        val tableName = migrationMethod.parameters[0].getStringValue(stringResolver) ?: return null
        val fields: MutableList<DatabaseTableField> = mutableListOf()
        val renames: MutableList<TableFieldRename> = mutableListOf()
        val removes: MutableList<TableFieldRemove> = mutableListOf()
        val foreignKeys: MutableList<TableForeignKey> = mutableListOf()
        var newTableName: String? = null

        // `collectElementsOfType` returns every method reference in the closure, including the
        // inner links of each chain, so the parent check below keeps only the outermost call of
        // each chain.
        migrationMethod.parameters[1].let { function ->
            PsiTreeUtil.collectElementsOfType(
                function,
                MethodReference::class.java
            ).forEach un@{ method ->
                if (method.parent is MethodReference) {
                    return@un
                }

                // Chains not rooted in a variable, such as static calls, come back empty and are
                // skipped.
                val calls = reversedMethodReferences(method).takeIf { it.isNotEmpty() } ?: return@un
                // `first` is the call made directly on the variable, e.g. `string` in
                // `$table->string('x')->nullable()`; the calls after it are its modifiers.
                val first = calls.first()

                // Chain heads are matched on lowercase names, whereas the modifier lookups below
                // (`on`, `references`, `nullable`, `comment`, `constrained`) match exact names.
                when (first.name?.lowercase()) {
                    "dropforeignidfor",
                    "dropconstrainedforeignidfor" -> {
                        // An explicit column name in the second argument wins; otherwise
                        // `MigrationForeignForMethodMeta` derives one. If neither yields a name,
                        // the call is ignored.
                        val columnNameValue = (first.getParameter(1)?.let { it.getStringValue(stringResolver) } ?: MigrationForeignForMethodMeta.getForeignIdForColumn(first)) ?: return@un
                        removes.add(TableFieldRemove(columnNameValue.value))
                        dependencies.addAll(columnNameValue.dependencies)
                    }

                    "rename" -> newTableName = getFirstParameterStringValue(first) ?: return@un
                    "foreignidfor" -> {
                        // The field is added before the key lookup, so a chain with no key that
                        // can be worked out still records the column; `constrained()` takes
                        // precedence over the computed key.
                        val foreignMeta = MigrationForeignForMethodMeta.getMetaFromReference(first) ?: return@un
                        fields.add(DatabaseTableField(foreignMeta.columnName, foreignMeta.type, isNullable(calls), getCommentFromCalls(calls)))
                        val foreignKey = getForeignKeyFromConstrained(calls, foreignMeta.columnName) ?: foreignMeta.calculateForeignKey() ?: return@un
                        foreignKeys.add(foreignKey)
                        dependencies.addAll(foreignMeta.dependencies)
                    }

                    "foreignid",
                    "foreignuuid",
                    "foreignulid" -> {
                        val ownFieldName = getFirstParameterStringValue(first) ?: return@un
                        // `foreignId` gives an INT column; `foreignUuid` and `foreignUlid` give
                        // STRING.
                        val fieldType = if (first.name?.lowercase() == "foreignid") DatabaseTableFieldType.INT else DatabaseTableFieldType.STRING
                        fields.add(DatabaseTableField(ownFieldName, fieldType, isNullable(calls), getCommentFromCalls(calls)))
                        // Without `->constrained()` only the column is recorded, with no foreign
                        // key.
                        val foreignKey = getForeignKeyFromConstrained(calls, ownFieldName) ?: return@un
                        foreignKeys.add(foreignKey)
                    }

                    "foreign" -> {
                        // `$table->foreign('user_id')->references('uid')->on('users')` gives key
                        // user_id → users.uid; `on` is required, and a missing `references` falls
                        // back to "id".
                        val ownFieldName = getFirstParameterStringValue(first) ?: return@un
                        val onMethodReference = calls.firstOrNull { it.name == "on" } ?: return@un
                        val foreignTableName = getFirstParameterStringValue(onMethodReference) ?: return@un
                        val references = calls.firstOrNull { it.name == "references" }?.let { getFirstParameterStringValue(it) } ?: "id"

                        foreignKeys.add(TableForeignKey(true, ownFieldName, toTableName(foreignTableName), references))
                    }

                    "dropconstrainedforeignid" -> {
                        // Drops only the named column; any constraint on it is not recorded as a
                        // separate change.
                        val name = getFirstParameterStringValue(first) ?: return@un
                        removes.add(TableFieldRemove(name))
                    }

                    "dropmorphs" -> {
                        val name = getFirstParameterStringValue(first) ?: return@un
                        // `dropMorphs('taggable')` removes taggable_id and taggable_type.
                        removes.add(TableFieldRemove("${name}_id"))
                        removes.add(TableFieldRemove("${name}_type"))
                    }

                    "renamecolumn" -> {
                        // Both the old and new names must resolve; otherwise the rename is ignored
                        // and adds no dependencies.
                        if (first.parameters.size < 2) return@un
                        val from = first.parameters[0].getStringValue(stringResolver) ?: return@un
                        val to = first.parameters[1].getStringValue(stringResolver) ?: return@un

                        dependencies.addAll(from.dependencies)
                        dependencies.addAll(to.dependencies)

                        renames.add(TableFieldRename(from.value, to.value))
                    }

                    "dropcolumn" -> {
                        if (first.parameters.isEmpty()) {
                            return@un
                        }

                        val param = first.parameters[0]
                        // An array argument, as in `dropColumn(['a', 'b'])`, removes each resolved
                        // element, and their dependencies go straight into the shared set.
                        if (param is ArrayCreationExpression) {
                            param.getStringValues(dependencies, stringResolver)
                                .forEach {
                                    removes.add(TableFieldRemove(it.value))
                                }
                        } else {
                            // A non-array argument is read as a single name.
                            val name = getFirstParameterStringValue(first) ?: return@un
                            removes.add(TableFieldRemove(name))
                        }
                    }

                    "dropremembertoken" -> removes.add(TableFieldRemove("remember_token"))
                    "droptimestamps",
                    "droptimestampstz" -> {
                        // Both timestamp columns are removed together, matching the pair that
                        // `timestamps` adds.
                        removes.add(TableFieldRemove("created_at"))
                        removes.add(TableFieldRemove("updated_at"))
                    }

                    "dropsoftdeletes",
                    "dropsoftdeletestz" -> removes.add(TableFieldRemove(getFirstParameterStringValue(first) ?: "deleted_at"))
                    else -> addFieldFromCalls(first, fields, renames, calls)
                }
            }
        }

        // The table name's dependencies are added only after the walk, once the change is sure to
        // be built.
        dependencies.addAll(tableName.dependencies)

        // A `rename` inside the closure sets the new name; if there are several, the last one
        // reached wins.
        return TableChange.create(toTableName(tableName.value), fields, renames, removes, newTableName?.let { toTableName(it) }, foreignKeys = foreignKeys)
    }

    private fun toTableName(name: String) = DatabaseTableName.create(name)

    /**
     * Any `nullable` call in the chain counts, wherever it sits. A bare `nullable()` counts, and
     * so does an argument that reads statically as "true"; any other argument does not.
     */
    private fun isNullable(calls: List<MethodReference>): Boolean {
        return calls.any {
            it.name == "nullable" && (it.parameters.isEmpty() || it.getParameter(0)?.let { it.getStaticStringValue() } == "true")
        }
    }

    /**
     * Only the first `comment` call is read, and only a static string argument; a dynamic one
     * gives null.
     */
    private fun getCommentFromCalls(calls: List<MethodReference>): String? {
        val commentCall = calls.firstOrNull { it.name == "comment" } ?: return null

        return commentCall.getParameter(0)?.let { it.getStaticStringValue() }
    }

    /**
     * Handles `Schema::rename('old', 'new')`; both names must resolve, or no change is produced.
     */
    private fun getTableRenameChanges(migrationMethod: MethodReference): TableChange? {
        if (migrationMethod.parameters.size < 2) {
            return null
        }

        val tableName = migrationMethod.parameters[0].getStringValue(stringResolver) ?: return null
        val newTableName = migrationMethod.parameters[1].getStringValue(stringResolver) ?: return null

        dependencies.addAll(tableName.dependencies)
        dependencies.addAll(newTableName.dependencies)

        return TableChange.create(
            toTableName(tableName.value), newName = toTableName(newTableName.value)
        )
    }

    /**
     * Handles `drop` and `dropIfExists` with a resolvable table name; the change marks the whole
     * table as dropped.
     */
    private fun getTableDropChanges(migrationMethod: MethodReference): TableChange? {
        if (migrationMethod.parameters.isEmpty()) {
            return null
        }

        val tableName = migrationMethod.parameters[0].getStringValue(stringResolver) ?: return null

        dependencies.addAll(tableName.dependencies)

        return TableChange.create(
            toTableName(tableName.value), dropped = true
        )
    }

    /**
     * Handles `dropColumns('users', ['a', 'b'])` and also a single column string as the second
     * argument.
     */
    private fun getSchemaDropColumnsChanges(migrationMethod: MethodReference): TableChange? {
        if (migrationMethod.parameters.size < 2) {
            return null
        }

        val tableName = migrationMethod.parameters[0].getStringValue(stringResolver) ?: return null
        val columns = migrationMethod.parameters[1]
        // Array elements add their dependencies straight into the set; the table's dependencies
        // are added explicitly.
        if (columns is ArrayCreationExpression) {
            dependencies.addAll(tableName.dependencies)

            return TableChange.create(
                toTableName(tableName.value),
                removes = columns.getStringValues(dependencies, stringResolver).map {
                    TableFieldRemove(it.value)
                }
            )
        }

        // Any non-array second argument is resolved as one column name; failure drops the whole
        // change.
        val columnName = columns.getStringValue(stringResolver) ?: return null

        dependencies.addAll(tableName.dependencies)
        dependencies.addAll(columnName.dependencies)

        return TableChange.create(
            toTableName(tableName.value),
            removes = listOf(TableFieldRemove(columnName.value))
        )
    }

    /**
     * The visitor's callback fills `result`. The unchecked cast depends on the visitor passing on
     * only elements matching `aClass`.
     */
    private fun <T : PsiElement> findNearestChildren(element: PsiElement, aClass: Class<out T>): Collection<T> {
        val result: MutableCollection<PsiElement> = mutableListOf()

        val filteringWalkingVisitor = FilteringWalkingVisitor(aClass) { result.add(it) }

        element.accept(filteringWalkingVisitor)

        return result as Collection<T>
    }

    // Collects a call chain like $table->string('x')->nullable() starting from the call on the variable.
    private fun reversedMethodReferences(methodReference: MethodReference): List<MethodReference> {
        // Trace for `$table->string('x')->nullable()->comment('c')`: start at `comment`, add it,
        // then move to `nullable`, add it, then reach `string`, whose receiver is `$table`.
        val result: MutableList<MethodReference> = mutableListOf()

        var reference = methodReference
        var classReference = reference.classReference

        // The loop steps from each call to its receiver while that receiver is itself a call,
        // collecting from the outermost call inward.
        while (classReference is MethodReference) {
            result.add(reference)
            reference = classReference
            classReference = reference.classReference
        }

        // The innermost receiver must be a variable; a static class reference such as `Schema::`
        // yields an empty list, which the caller skips.
        if (classReference !is Variable) {
            return listOf()
        }

        // The innermost call is added only after the check, and reversing gives [string, nullable,
        // comment], head first.
        result.add(reference)

        return result.reversed()
    }

    /**
     * `first` is the chain head and `calls` the whole chain; results are added into the caller's
     * `fields` and `renames` lists.
     */
    private fun addFieldFromCalls(
        first: MethodReference,
        fields: MutableList<DatabaseTableField>,
        renames: MutableList<TableFieldRename>,
        calls: List<MethodReference>
    ) {
        // The name comes from the first argument, then from `defaultName`; if neither exists
        // nothing is added. `MigrationMethodMeta` builds from the whole chain and may add to
        // `fields` or `renames`.
        fun addField(type: DatabaseTableFieldType, defaultName: String? = null) {
            val name = getFirstParameterStringValue(first) ?: defaultName ?: return
            MigrationMethodMeta.createFromCalls(calls).add(fields, renames, name, type)
        }

        when (first.name?.lowercase()) {
            "addcolumn" -> {
                // `addColumn('string', 'email')` takes its name from the second argument, and the
                // type is always OTHER.
                MigrationMethodMeta.createFromCalls(calls).add(
                    fields,
                    renames,
                    getSecondParameterStringValue(first) ?: return,
                    DatabaseTableFieldType.OTHER
                )
            }

            "integerincrements" -> addField(DatabaseTableFieldType.INT)
            "string" -> addField(DatabaseTableFieldType.STRING)
            "ipaddress" -> addField(DatabaseTableFieldType.STRING, "ip_address")
            "bigincrements" -> addField(DatabaseTableFieldType.INT)
            "boolean" -> addField(DatabaseTableFieldType.BOOLEAN)
            "char" -> addField(DatabaseTableFieldType.STRING)
            "daterange" -> addField(DatabaseTableFieldType.OTHER)
            "caseinsensitivetext" -> addField(DatabaseTableFieldType.STRING)
            "mediumincrements" -> addField(DatabaseTableFieldType.INT)

            "geometrycollection" -> addField(DatabaseTableFieldType.OTHER)
            "id" -> addField(DatabaseTableFieldType.INT, "id")
            "longtext" -> addField(DatabaseTableFieldType.STRING)
            "decimal" -> addField(DatabaseTableFieldType.DECIMAL)
            "float" -> addField(DatabaseTableFieldType.FLOAT)
            "mediuminteger" -> addField(DatabaseTableFieldType.INT)
            "unsignedfloat" -> addField(DatabaseTableFieldType.FLOAT)
            "unsignedmediuminteger" -> addField(DatabaseTableFieldType.INT)
            "tinytext" -> addField(DatabaseTableFieldType.STRING)
            "enum" -> addField(DatabaseTableFieldType.STRING)
            "timestamprange" -> addField(DatabaseTableFieldType.OTHER)
            "tinyinteger" -> addField(DatabaseTableFieldType.INT)
            "linestring" -> addField(DatabaseTableFieldType.OTHER)
            "varbit" -> addField(DatabaseTableFieldType.INT)
            "bigintegerrange" -> addField(DatabaseTableFieldType.OTHER)
            "macaddress" -> addField(DatabaseTableFieldType.STRING, "mac_address")
            "ipnetwork" -> addField(DatabaseTableFieldType.OTHER)
            "timestamp" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "foreignid" -> addField(DatabaseTableFieldType.INT)
            "hstore" -> addField(DatabaseTableFieldType.OTHER)
            "integer" -> addField(DatabaseTableFieldType.INT)
            "internationalstandardserialnumber13" -> addField(DatabaseTableFieldType.STRING)
            "set" -> addField(DatabaseTableFieldType.OTHER)
            "ulid" -> addField(DatabaseTableFieldType.STRING, "ulid")
            "unsignedtinyinteger" -> addField(DatabaseTableFieldType.INT)
            "universalproductnumber" -> addField(DatabaseTableFieldType.STRING)
            "year" -> addField(DatabaseTableFieldType.INT)
            "date" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "europeanarticlenumber13" -> addField(DatabaseTableFieldType.STRING)
            "increments" -> addField(DatabaseTableFieldType.INT)
            "internationalstandardbooknumber" -> addField(DatabaseTableFieldType.STRING)
            "text" -> addField(DatabaseTableFieldType.STRING)
            "tsvector" -> addField(DatabaseTableFieldType.STRING)
            "datetime" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "jsonb" -> addField(DatabaseTableFieldType.ARRAY)
            "unsignedinteger" -> addField(DatabaseTableFieldType.INT)
            "labeltree" -> addField(DatabaseTableFieldType.STRING)
            "unsignedsmallinteger" -> addField(DatabaseTableFieldType.INT)
            "biginteger" -> addField(DatabaseTableFieldType.INT)
            "datetimetz" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "geometry" -> addField(DatabaseTableFieldType.OTHER)
            "bit" -> addField(DatabaseTableFieldType.INT)
            "binary" -> addField(DatabaseTableFieldType.STRING)
            "internationalstandardbooknumber13" -> addField(DatabaseTableFieldType.STRING)
            "internationalstandardmusicnumber13" -> addField(DatabaseTableFieldType.STRING)
            "double" -> addField(DatabaseTableFieldType.FLOAT)
            "unsignedbiginteger" -> addField(DatabaseTableFieldType.INT)
            "xml" -> addField(DatabaseTableFieldType.OTHER)
            "smallincrements" -> addField(DatabaseTableFieldType.INT)
            "multipoint" -> addField(DatabaseTableFieldType.OTHER)
            "point" -> addField(DatabaseTableFieldType.OTHER)
            "timetz" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "multilinestring" -> addField(DatabaseTableFieldType.OTHER)
            "tinyincrements" -> addField(DatabaseTableFieldType.INT)
            "mediumtext" -> addField(DatabaseTableFieldType.STRING)
            "multipolygon" -> addField(DatabaseTableFieldType.OTHER)
            "timestamptz" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "foreignuuid" -> addField(DatabaseTableFieldType.STRING)
            "polygon" -> addField(DatabaseTableFieldType.OTHER)
            "time" -> addField(DatabaseTableFieldType.TIMESTAMP)
            "smallinteger" -> addField(DatabaseTableFieldType.INT)
            "timestamptzrange" -> addField(DatabaseTableFieldType.OTHER)
            "uuid" -> addField(DatabaseTableFieldType.STRING, "uuid")
            "unsigneddouble" -> addField(DatabaseTableFieldType.FLOAT)
            "int" -> addField(DatabaseTableFieldType.INT)
            "integerrange" -> addField(DatabaseTableFieldType.OTHER)
            "computed" -> addField(DatabaseTableFieldType.STRING)
            "identity" -> addField(DatabaseTableFieldType.INT, "id")
            "bool" -> addField(DatabaseTableFieldType.BOOLEAN)
            "json" -> addField(DatabaseTableFieldType.ARRAY)
            "decimalrange" -> addField(DatabaseTableFieldType.OTHER)
            "internationalstandardmusicnumber" -> addField(DatabaseTableFieldType.STRING)
            "internationalstandardserialnumber" -> addField(DatabaseTableFieldType.STRING)

            "rawcolumn" -> {
                // `rawColumn('price', 'decimal(8,2)')`: the SQL type text goes to the guesser. The
                // first item of its pair is mapped through the settings; the second fills the
                // nullability slot.
                guesser.guessDataType(getSecondParameterStringValue(first) ?: return)
                    ?.let { databaseType ->
                        val type = getFieldTypeFromString(databaseType.first, settings)
                        // If the guesser returns null, the elvis branch below adds the column as
                        // OTHER and not nullable; an unresolvable name or type text adds nothing.
                        fields.add(
                            DatabaseTableField(
                                getFirstParameterStringValue(first) ?: return,
                                type,
                                databaseType.second
                            )
                        )
                    } ?: fields.add(
                    DatabaseTableField(
                        getFirstParameterStringValue(first) ?: return,
                        DatabaseTableFieldType.OTHER,
                        false
                    )
                )
            }

            "remembertoken" -> fields.add(DatabaseTableField("remember_token", DatabaseTableFieldType.STRING, true))
            "timestamps" -> {
                // Both columns are added as nullable TIMESTAMP.
                fields.add(DatabaseTableField("created_at", DatabaseTableFieldType.TIMESTAMP, true))
                fields.add(DatabaseTableField("updated_at", DatabaseTableFieldType.TIMESTAMP, true))
            }

            "timestampstz" -> {
                // The same nullable pair is added for `timestampsTz`, `datetimes` and
                // `nullableTimestamps`.
                fields.add(DatabaseTableField("created_at", DatabaseTableFieldType.TIMESTAMP, true))
                fields.add(DatabaseTableField("updated_at", DatabaseTableFieldType.TIMESTAMP, true))
            }

            "datetimes" -> {
                fields.add(DatabaseTableField("created_at", DatabaseTableFieldType.TIMESTAMP, true))
                fields.add(DatabaseTableField("updated_at", DatabaseTableFieldType.TIMESTAMP, true))
            }

            "nullabletimestamps" -> {
                fields.add(DatabaseTableField("created_at", DatabaseTableFieldType.TIMESTAMP, true))
                fields.add(DatabaseTableField("updated_at", DatabaseTableFieldType.TIMESTAMP, true))
            }

            "morphs" -> {
                // `morphs('taggable')` adds taggable_id as INT and taggable_type as STRING,
                // neither nullable; an unresolved name adds nothing.
                getFirstParameterStringValue(first)?.let { name ->
                    fields.add(DatabaseTableField("${name}_id", DatabaseTableFieldType.INT, false))
                    fields.add(DatabaseTableField("${name}_type", DatabaseTableFieldType.STRING, false))
                } ?: return
            }

            "ulidmorphs" -> {
                // The ULID and UUID variants go through `morphFields`, so their id column is
                // STRING.
                morphFields(
                    getFirstParameterStringValue(first) ?: return,
                    false
                ).forEach { fields.add(it) }
            }

            "uuidmorphs" -> {
                morphFields(
                    getFirstParameterStringValue(first) ?: return,
                    false
                ).forEach { fields.add(it) }
            }

            "nullablemorphs" -> {
                // Same as `morphs`, but both columns are nullable.
                getFirstParameterStringValue(first)?.let { name ->
                    fields.add(DatabaseTableField("${name}_id", DatabaseTableFieldType.INT, true))
                    fields.add(DatabaseTableField("${name}_type", DatabaseTableFieldType.STRING, true))
                } ?: return
            }

            "nullableulidmorphs" -> {
                morphFields(getFirstParameterStringValue(first) ?: return, true)
                    .forEach { fields.add(it) }
            }

            "nullableuuidmorphs" -> {
                morphFields(getFirstParameterStringValue(first) ?: return, true)
                    .forEach { fields.add(it) }
            }

            "softdeletes" -> fields.add(
                DatabaseTableField(
                    getFirstParameterStringValue(first) ?: "deleted_at",
                    DatabaseTableFieldType.TIMESTAMP,
                    true
                )
            )

            "softdeletesdatetime" -> fields.add(
                DatabaseTableField(
                    getFirstParameterStringValue(first) ?: "deleted_at",
                    DatabaseTableFieldType.TIMESTAMP,
                    true
                )
            )

            "softdeletestz" -> fields.add(
                DatabaseTableField(
                    getFirstParameterStringValue(first) ?: "deleted_at",
                    DatabaseTableFieldType.TIMESTAMP,
                    true
                )
            )

            else -> {
                // Names not listed above are looked up, lowercase, in the configured column
                // methods; a name not found there adds nothing.
                settings.dynamicConfig.database.columnMigrationMethods[first.name?.lowercase()]?.addField(
                    first,
                    calls,
                    fields,
                    renames
                )
            }
        }
    }

    /**
     * Only chains that contain `constrained` yield a key. For
     * `foreignId('user_id')->constrained()`, the column is "id" and the table is derived from
     * "user" (the field name without "_id").
     */
    private fun getForeignKeyFromConstrained(
        calls: List<MethodReference>,
        fieldName: String
    ): TableForeignKey? {
        val constrained = calls.firstOrNull { it.name == "constrained" } ?: return null

        // The second argument overrides the referenced column; this resolution passes the
        // dependency set rather than the shared resolver.
        val foreignColumn = constrained.getParameter(1)?.let { it.getStringValue(dependencies) } ?: "id"

        // An explicit first argument, as in `constrained('accounts')`, names the table directly.
        val foreignTable = getFirstParameterStringValue(constrained)
            ?: fieldName.removeSuffix("_${foreignColumn}").getTableNameFromField()

        return TableForeignKey(true, fieldName, toTableName(foreignTable), foreignColumn)
    }

    /**
     * Both columns are STRING, for the ULID and UUID morph variants.
     */
    private fun morphFields(fieldName: String, isNullable: Boolean): List<DatabaseTableField> {
        val fields: MutableList<DatabaseTableField> = mutableListOf()

        fields.add(DatabaseTableField("${fieldName}_id", DatabaseTableFieldType.STRING, isNullable))
        fields.add(DatabaseTableField("${fieldName}_type", DatabaseTableFieldType.STRING, isNullable))

        return fields
    }

    /**
     * Matches exact, case-sensitive names: "table" and any name starting with "create" give
     * COLUMNS_CHANGE, "dropIfExists" gives TABLE_DROP, and a name like "hasTable" gives null.
     */
    private fun getMigrationOperation(migrationMethod: MethodReference): MigrationOperation? {
        return when (migrationMethod.name) {
            null -> null
            else -> {
                if (migrationMethod.name!!.startsWith("create") || listOf(
                        "create",
                        "table"
                    ).contains(migrationMethod.name)
                ) {
                    MigrationOperation.COLUMNS_CHANGE
                } else if (migrationMethod.name == "rename") {
                    MigrationOperation.TABLE_RENAME
                } else if (listOf("drop", "dropIfExists").contains(migrationMethod.name)) {
                    MigrationOperation.TABLE_DROP
                } else if (migrationMethod.name == "dropColumns") {
                    MigrationOperation.SCHEMA_DROP
                } else {
                    null
                }
            }
        }
    }

    /**
     * Returns null when there are no arguments or the first cannot be resolved; dependencies are
     * recorded only when a value is found.
     */
    private fun getFirstParameterStringValue(
        methodReference: MethodReference
    ): String? {
        if (methodReference.parameters.isEmpty()) {
            return null
        }
        val stringValue = methodReference.parameters[0].getStringValue(stringResolver) ?: return null

        dependencies.addAll(stringValue.dependencies)

        return stringValue.value
    }

    private fun getSecondParameterStringValue(
        methodReference: MethodReference
    ): String? {
        // `getParameter(1)` gives null when there is no second argument, so this also returns
        // null.
        val stringValue = methodReference.getParameter(1)?.let { it.getStringValue(stringResolver) } ?: return null

        dependencies.addAll(stringValue.dependencies)

        return stringValue.value
    }

    // Resolves $tableNames[...] and $columnNames[...] through the permission package config.
    private class MigrationStringValueResolver : DeepStringValueResolver() {
        /**
         * `$tableNames['roles']` resolves the index with this same resolver, then looks up
         * "permission.table_names.roles" and then "laravel-permission.table_names.roles".
         */
        override fun recursiveGet(psiElement: PsiElement?, depth: Int): StringValue? {
            if (psiElement is ArrayAccessExpression) {
                (psiElement.value as? Variable)?.let { variable ->
                    val configKey = when (variable.name) {
                        "tableNames" -> "table_names"
                        "columnNames" -> "column_names"
                        else -> null
                    }

                    // Only the two variable names above are looked up in config; any other array
                    // access falls through to the base resolver.
                    if (configKey != null) {
                        val value = psiElement.index?.value?.let { it.getStringValue(this) }
                        // Once the index resolves, a miss in both config keys returns null without
                        // trying the base resolver.
                        if (value != null) {
                            val config = LaravelIdeaSettings.getInstance(psiElement.project).config

                            return config.getConfigValue("permission.$configKey.$value")
                                ?: config.getConfigValue("laravel-permission.$configKey.$value")
                        }
                    }
                }
            }

            // Everything that is not a recognised array access is handled by the base resolver
            // with the same depth.
            return super.recursiveGet(psiElement, depth)
        }
    }
}
