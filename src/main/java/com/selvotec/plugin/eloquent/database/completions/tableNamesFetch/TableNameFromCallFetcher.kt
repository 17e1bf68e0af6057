/*
 * Walks backward along a PHP query-builder call chain, starting at one method call, and collects
 * the tables, aliases and selected field names it finds into one DatabaseCallMeta. Each call is
 * first handled by name through a MetaMethod, and then its receiver is followed. A receiver can be
 * another call, a variable traced to its earlier access, or a model class whose table name is
 * guessed. A depth budget drops by one at each step and ends the walk. Sub-query methods gather
 * into a fresh meta and add only one aliased table to the shared result.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.helpers.findPreviousVariableAccess
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getAllBefore

object TableNameFromCallFetcher: TableNamesFetcher {
    override fun getTables(reference: ParameterListOwner, tables: DatabaseTables): DatabaseCallMeta {
        // Only method calls have a receiver chain to walk, so other owners get
        // DatabaseCallMeta.EMPTY.
        if (reference !is MethodReference) {
            return DatabaseCallMeta.EMPTY
        }

        val result = DatabaseCallMeta()
        recursiveGetTables(reference, result, tables)
        return result
    }

    private fun recursiveGetTables(
        reference: MethodReference,
        result: DatabaseCallMeta,
        tables: DatabaseTables,
        depth: Int = 60
    ) {
        if (depth <= 0) {
            return // stop before recursing too deep
        }
        // The outer call is handled before its receiver. For `$q->from('users')->join('posts')`,
        // the walk starts at join and adds posts, then recurses into from and adds users, then
        // follows `$q`.
        getTableMethod(reference.name)?.process(reference, result, tables, depth - 1)

        val classReference = reference.classReference
        if (classReference is MethodReference) {
            recursiveGetTables(classReference, result, tables, depth - 1)
        } else if (classReference is Variable) {
            processVariable(classReference, result, tables, depth - 1)
        } else if (classReference is ClassReference) {
            // A static receiver such as a model class adds that model's guessed table.
            processClassReference(classReference, result, depth - 1)
        }
    }

    private fun processVariable(variable: Variable, result: DatabaseCallMeta, tables: DatabaseTables, depth: Int = 60) {
        if (depth <= 0) {
            return
        }
        // connection objects are not followed further
        if (variable.type.types.any { it.endsWith("Connection") || it.endsWith("ConnectionInterface") }) {
            return
        }

        // A call found as the earlier access is walked directly, and another variable is traced
        // further. A closure parameter, like `$q` in `->where(function ($q) {...})`, leads to the
        // call that receives the closure, so that call's chain is included.
        when (val access: Any? = variable.findPreviousVariableAccess()) {
            is MethodReference -> {
                recursiveGetTables(access, result, tables, depth - 1)
            }
            is Variable -> {
                // If `$q` is the receiver in `$q->from('a')->where(...)`, this yields the
                // outermost where call, whose walk also reaches from('a').
                val methodReference = recursiveFindTopMethodReference(access)
                if (methodReference != null) {
                    recursiveGetTables(methodReference, result, tables, depth - 1)
                } else {
                    processVariable(access, result, tables, depth - 1)
                }
            }
            is Parameter -> {
                val closure = access.parent?.parent as? Function
                if (closure?.isClosure == true) {
                    // Two levels above the closure must be an argument list owned by a method
                    // call; otherwise nothing is added.
                    val methodReference2 = closure.parent?.parent as? ParameterList
                    (methodReference2?.parent as? MethodReference)
                        ?.let { recursiveGetTables(it, result, tables, depth - 1) }

                }
            }
        }
    }

    private fun processClassReference(classReference: ClassReference, result: DatabaseCallMeta, depth: Int) {
        if (depth <= 0) {
            return
        }
        // Unresolved class names, or classes with no eloquent info, add nothing.
        val fqn = classReference.fqn ?: return
        val eloquentInfo = fqn.eloquentInfo(classReference.project) ?: return
        val tableName = eloquentInfo.guessTableName(depth = depth - 1).value
        // The guessed name serves as both the table name and its alias.
        result.tables.add(TableWithOnlyAlias(tableName, tableName))
    }

    /**
     * Climbs from the element's parent through nested method calls and returns the outermost one.
     * It returns null when the direct parent is not a method call.
     */
    private fun recursiveFindTopMethodReference(psiElement: PsiElement): MethodReference? {
        var parent = psiElement.parent ?: return null
        var lastParent = parent
        while (parent is MethodReference) {
            lastParent = parent
            parent = parent.parent
        }
        return lastParent as? MethodReference
    }

    /**
     * The numbers are 1-based argument positions: table name, then alias. join-style methods have
     * no alias argument, so the alias comes from " as " or defaults to the table name.
     */
    private fun getTableMethod(methodName: String?): MetaMethod? {
        return when (methodName ?: return null) {
            "from", "table" -> TableMethod(1, 2)
            "join", "leftJoin" -> TableMethod(1, null)
            "select" -> SelectMethod()
            "exists", "unique" -> TableMethod(1, null)
            "selectSub", "joinSub", "fromSub", "joinLateral" -> SubMethod(1, 2)
            else -> null
        }
    }

    /**
     * Given "users.name as full_name", the case-insensitive " as " match leaves " full_name", and
     * the last non-empty word gives full_name. Given "users.email", it gives email. Given "*", no
     * word remains, so it returns null and the item is dropped.
     */
    fun getFieldNameFromString(s: String): String? {
        val index = s.indexOf(" as ", 0, true)
        val neededString = if (index != -1) {
            s.substring(index + 3)
        } else {
            s
        }

        return neededString.split("\\W".toRegex())
            .lastOrNull { it.isNotEmpty() }
    }

    private fun interface MetaMethod {
        fun process(reference: MethodReference, result: DatabaseCallMeta, tables: DatabaseTables, depth: Int)
    }

    private class SelectMethod: MetaMethod {
        @Suppress("ReturnCount")
        override fun process(
            reference: MethodReference,
            result: DatabaseCallMeta,
            tables: DatabaseTables,
            depth: Int
        ) {
            if (depth <= 0) {
                return
            }
            // Array arguments are flattened, so `select(['id', 'name'])` and `select('id',
            // 'name')` yield the same fields.
            reference.parameters.flatMap { param ->
                if (param is ArrayCreationExpression) {
                    param.getValues()
                } else {
                    listOf(param)
                }
            }.mapNotNull {
                if (it is MethodReference) {
                    when {
                        // For raw and expr calls, the first argument's string is used. Items with
                        // no string value are dropped.
                        it.name in setOf("raw", "expr") -> it.getParameter(0).getStringValue()?.value
                        else -> it.getStringValue()?.value
                    }
                } else {
                    it.getStringValue()?.value
                }
            }.mapNotNull { getFieldNameFromString(it) }.let {
                result.fields.addAll(it)
            }
        }
    }

    private class SubMethod(private val subIndex: Int, private val aliasIndex: Int): MetaMethod {
        override fun process(
            reference: MethodReference,
            result: DatabaseCallMeta,
            tables: DatabaseTables,
            depth: Int
        ) {
            if (depth <= 0) {
                return
            }

            // Without a string alias at aliasIndex, or without a variable builder at subIndex,
            // nothing is added.
            val alias = reference.getParameter(aliasIndex - 1)?.getStringValue()?.value ?: return
            val builder = reference.getParameter(subIndex - 1) ?: return
            if (builder !is Variable) {
                return
            }
            val subMeta = DatabaseCallMeta()
            processVariable(builder, subMeta, tables, depth - 1)

            // Fields selected inside the sub-query take priority. Otherwise the union of its
            // tables' looked-up fields is used. With neither, nothing is added.
            val fields = when {
                subMeta.fields.isNotEmpty() -> subMeta.fields
                subMeta.tables.isNotEmpty() -> subMeta.tables.flatMap { it.getFields(tables) }.toSet()
                else -> return
            }

            result.tables.add(
                TableWithAliasAndFields(alias, fields)
            )
        }
    }

    private class TableMethod(
        private val tableNameIndex: Int,
        private val aliasIndex: Int?
    ): MetaMethod {
        override fun process(
            reference: MethodReference,
            result: DatabaseCallMeta,
            tables: DatabaseTables,
            depth: Int
        ) {
            // A missing or non-string table argument adds nothing.
            val tableName = reference.getParameter(tableNameIndex - 1)?.getStringValue()?.value ?: return
            var alias: String? = aliasIndex?.let { reference.getParameter(it - 1)?.getStringValue()?.value }
            // An inline alias is parsed only when none was passed separately. For example,
            // `join('posts as p')` gives table posts with alias p. This match is case-sensitive,
            // and a blank side adds nothing.
            if (alias == null && tableName.contains(" as ")) {
                val newTable = getAllBefore(tableName, " as ").trim().nullize() ?: return
                val newAlias = getAllAfter(tableName, " as ").trim().nullize() ?: return
                result.tables.add(TypicalTableWithAlias(newTable, newAlias))
            } else {
                if (alias == null) {
                    // With no alias, the table is its own alias, so from('users') gives
                    // users/users.
                    alias = tableName
                }
                result.tables.add(TypicalTableWithAlias(tableName, alias))
            }
        }

    }
}
