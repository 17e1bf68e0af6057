/*
 * Resolves the model that a migration foreign-key call points at, and derives the column name, key
 * type and foreign key from that model. getMetaFromReference reads the first call argument, either
 * as a string class name or from its PHP type, and looks up its EloquentInfo. It then asks
 * getForeignIdForColumn for the column name. The resulting instance supplies calculateForeignKey
 * and type. Dependencies gathered along the way are kept in one mutable list: those of the string
 * value, the model class and the guessed table name.
 */
package com.selvotec.plugin.eloquent.database.migrations

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.models.DatabaseTableFieldType
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.models.TableForeignKey
import com.selvotec.plugin.eloquent.eloquentInfo
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

class MigrationForeignForMethodMeta(
    val columnName: String,
    private val relatedEloquentInfo: EloquentInfo?,
    val dependencies: MutableList<Any>,
) {
    /**
     * Each call appends the guessed table name's dependencies to the shared list. It then builds a
     * key owned by this table that points at the model's primary key.
     */
    fun calculateForeignKey(): TableForeignKey? {
        if (relatedEloquentInfo === null) {
            return null
        }

        val tableName = relatedEloquentInfo.guessTableName()
        dependencies.addAll(tableName.dependencies)

        return TableForeignKey(
            own = true,
            this.columnName,
            DatabaseTableName.create(tableName.value),
            relatedEloquentInfo.primaryKey
        )
    }

    // The key type comes from an overridden $keyType default, otherwise from an overridden getKeyType()
    val type: DatabaseTableFieldType get() {
        val relatedEloquentInfoClass = relatedEloquentInfo?.realModelClass
        return if (relatedEloquentInfoClass !== null) {
            val type = relatedEloquentInfoClass.findFieldByName("keyType", false) ?: return DatabaseTableFieldType.INT
            if (type.containingClass?.fqn != EloquentSpecificClasses.eloquentModelClass.value) {
                @Suppress("HasPlatformType")
                if (type.defaultValue?.getStaticStringValue().let { it != "int" && it != "integer" }) {
                    DatabaseTableFieldType.STRING
                } else {
                    DatabaseTableFieldType.INT
                }
            } else {
                // Here keyType is inherited unchanged, so a getKeyType still declared on the base
                // model keeps INT, and an overriding getKeyType yields STRING.
                if (relatedEloquentInfoClass.findMethodByName("getKeyType")?.containingClass?.fqn == EloquentSpecificClasses.eloquentModelClass.value) {
                    DatabaseTableFieldType.INT
                } else {
                    DatabaseTableFieldType.STRING
                }
            }
        } else {
            DatabaseTableFieldType.INT
        }
    }

    companion object {
        fun getForeignIdForColumn(methodReference: MethodReference, getEloquentInfo: (PsiElement) -> Pair<EloquentInfo, Collection<Any>>? = { getEloquentInfoFromParameter(it) }): StringValue? {
            val parameters = methodReference.parameters
            if (parameters.isEmpty()) {
                return null
            }
            // With a second argument, that argument's string value is the column name and no model
            // is resolved. If that argument has no string value, null is returned.
            if (parameters.size > 1) {
                return methodReference.parameters[1].getStringValue()
            }

            val first = parameters[0]

            val eloquentInfo = getEloquentInfo(first) ?: return null
            // Otherwise the name is the class name run through fromCamelToSnakeCase, then an
            // underscore, then the primary key.
            val foreignColumnName = eloquentInfo.first.fqn.className.fromCamelToSnakeCase() + '_' + eloquentInfo.first.primaryKey
            return StringValue(
                foreignColumnName,
                eloquentInfo.second + listOfNotNull(eloquentInfo.first.realModelClass),
            )
        }

        fun getMetaFromReference(methodReference: MethodReference): MigrationForeignForMethodMeta? {
            val psiElement = methodReference.parameters.firstOrNull() ?: return null
            val relatedEloquentInfoClass = getEloquentInfoFromParameter(psiElement) ?: return null
            // The lambda reuses the model already resolved, with no extra dependencies, so the
            // lookup is not done twice.
            val columnName = getForeignIdForColumn(methodReference, { Pair(relatedEloquentInfoClass.first, setOf()) }) ?: return null

            return MigrationForeignForMethodMeta(
                columnName = columnName.value,
                relatedEloquentInfo = relatedEloquentInfoClass.first,
                dependencies = relatedEloquentInfoClass.second.toMutableList(),
            )
        }

        private fun getEloquentInfoFromParameter(psiElement: PsiElement): Pair<EloquentInfo, Collection<Any>>? {
            val firstParameterValue = psiElement.getStringValue()

            // A string argument wins. Otherwise the first type starting with a backslash, a fully
            // qualified class, is used, and that path adds no dependencies.
            val relatedClassFqn =
                firstParameterValue?.value
                    ?: (psiElement as? PhpTypedElement)?.type?.types?.firstOrNull { it.startsWith("\\") }
                    ?: return null
            val project = psiElement.project

            return Pair(
                relatedClassFqn.eloquentInfo(project) ?: return null,
                firstParameterValue?.dependencies ?: emptySet()
            )
        }
    }
}
