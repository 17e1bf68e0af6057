/*
 * Gathers table definitions from SQL schema dump files in the project. It finds candidate files in
 * the schema directories and at explicitly configured paths, then keeps those that parse as
 * SqlFile. It walks each CREATE TABLE statement into a TableChange with its columns and foreign
 * keys. Each file's list is cached and rebuilt when that file changes, and getTables concatenates
 * all the lists.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.database.model.DasForeignKey
import com.intellij.database.util.DasUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.elementType
import com.intellij.sql.psi.SqlCreateTableStatement
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlTokens
import com.selvotec.plugin.common.cache.CacheProviderWithSettings
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.psi.visitors.FilteringWalkingVisitor
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.eloquent.database.models.DatabaseTableField
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.database.models.TableChange
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * A single file-level cache; getFileTables queries it with each SqlFile as the element.
 */
private val cache = PsiElementCache<List<TableChange>>("selvotec.cached.sql_file_tables")

@Suppress("UnstableApiUsage", "UNCHECKED_CAST")
class DatabaseSchemaDumpSource : SchemaDumpSource {
    override fun getTables(project: Project): List<TableChange> {
        val settings = LaravelIdeaSettings.getInstance(project)
        // Lists are joined in file order, and tables defined in several files are not merged here.
        return getSqlFiles(settings).flatMap { sqlFile ->
            getFileTables(sqlFile, settings)
        }
    }

    private fun getSqlFiles(settings: LaravelIdeaSettings): List<SqlFile> {
        val psiManager = PsiManager.getInstance(settings.project)
        val sqlFiles = (
            getSchemaDirectories(settings).flatMap { projectFile ->
                projectFile.children.filter {
                    // Only direct children of each schema directory are checked, not nested
                    // folders.
                    it.name.endsWith(".sql") || it.name.endsWith("-schema.dump")
                }
            } + getCustomConfigFiles(settings)
        ).mapNotNull {
            // Matched files that PsiManager does not return as SqlFile are dropped silently.
            psiManager.findFile(it) as? SqlFile
        }
        return sqlFiles
    }

    // database/schema (or <app directory>/database/schema) plus the schema directories from the dynamic config
    private fun getSchemaDirectories(settings: LaravelIdeaSettings) =
        listOfNotNull(settings.getProjectFile("database/schema") ?: settings.getProjectFile(settings.state.appDirectory + "/database/schema")) +
            settings.dynamicConfig.database.schemaDirectories.mapNotNull {
                // Configured directories that do not resolve to a project file are skipped. The
                // appDirectory path is only tried when database/schema is absent.
                settings.getProjectFile(it)
            }

    private fun getCustomConfigFiles(settings: LaravelIdeaSettings) =
        settings.dynamicConfig.database.schemaFilePaths.mapNotNull {
            // These files skip the name filter in getSqlFiles, so any configured path is parsed if
            // it yields an SqlFile.
            settings.getProjectFile(it)
        }

    private fun getFileTables(sqlFile: SqlFile, settings: LaravelIdeaSettings) =
        cache.getCachedValue(sqlFile, SchemaFileCacheProvider(sqlFile, settings))

    private class SchemaFileCacheProvider(private val sqlFile: SqlFile, settings: LaravelIdeaSettings) : CacheProviderWithSettings<List<TableChange>>(sqlFile, settings) {
        // Produces one TableChange per CREATE TABLE statement, in the order they appear in the
        // file.
        override fun compute(): CachedValueProvider.Result<List<TableChange>> {
            val tables = ArrayList<TableChange>()

            sqlFile.accept(
                FilteringWalkingVisitor(SqlCreateTableStatement::class.java) { createTable: SqlCreateTableStatement ->
                    val primaryKeys: List<String> = createTable.declaredKeys.filter { it.isPrimary }.flatMap { it.columnsRef.names() }
                    val columns = createTable.declaredColumns.filter {
                        // Keeps only columns whose name begins with a plain or delimited
                        // identifier token and skips all others.
                        val elementType = it.nameElement?.firstChild?.elementType
                        elementType == SqlTokens.SQL_IDENT_DELIMITED || elementType == SqlTokens.SQL_IDENT
                    }.map { column ->
                        val columnName = column.name!!
                        DatabaseTableField(
                            name = columnName,
                            type = getFieldTypeFromString(column.dasType.toDataType(), settings),
                            nullable = !(primaryKeys.contains(columnName) || column.isNotNull),
                            comment = column.comment,
                        )
                    }
                    val foreignKeys = createTable.declaredForeignKeys.mapNotNull {
                        // Assumes each declared foreign key is a DasForeignKey, and keys for which
                        // getTableForeignKey returns null are left out.
                        getTableForeignKey(it as DasForeignKey)
                    }

                    tables.add(
                        TableChange.create(
                            name = DatabaseTableName.create(
                                schema = DasUtil.getSchema(createTable),
                                tableName = createTable.name!!
                            ),
                            fields = columns,
                            foreignKeys = foreignKeys,
                        )
                    )

                    true
                }
            )

            // Registers sqlFile as the dependency, so the cached list is recomputed after the file
            // is modified.
            return CachedValueProvider.Result.create(tables, sqlFile)
        }
    }
}
