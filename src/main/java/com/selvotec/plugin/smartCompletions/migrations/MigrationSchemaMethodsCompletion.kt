/*
 * Offers Schema facade calls inside the up and down methods of a class extending the migration
 * base class, guessing the table from the migration file name. The file name loses its .php suffix
 * and leading timestamp before DatabaseMigrationClassNameParser reads it. up gets create and table
 * items; down gets dropIfExists for a create-table migration and table otherwise. Each item
 * imports Schema, plus Blueprint when a closure is written, through the use-class inserter.
 */
package com.selvotec.plugin.smartCompletions.migrations

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.DatabaseMigrationClassNameParser
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.CodeCompletionLookup
import com.selvotec.plugin.smartCompletions.StringWithCaret
import com.lorlalin.plugin_pack.strings.capitalize
import icons.LaravelIcons

/** Schema::create/table/dropIfExists calls in the up() and down() methods of a migration, for the table its file name tells */
object MigrationSchemaMethodsCompletion {
    private val schemaFqn = Fqn("\\Illuminate\\Support\\Facades\\Schema")
    private val blueprintFqn = Fqn("\\Illuminate\\Database\\Schema\\Blueprint")
    /**
     * Matches a leading stamp of four, two, two and six digits, each followed by an underscore.
     */
    private val migrationDatePrefix = Regex("^\\d{4}_\\d{2}_\\d{2}_\\d{6}_")

    fun addCompletions(method: Method, settings: LaravelIdeaSettings, set: CompletionResultSet) {
        val methodName = method.name
        if (methodName != "up" && methodName != "down") return
        // Methods outside a class yield no items.
        val phpClass = method.containingClass ?: return
        if (!phpClass.isExtends(EloquentSpecificClasses.migrationFqn)) return

        // A missing containing file also stops completion.
        val fileName = method.containingFile?.name?.removeSuffix(".php") ?: return
        // A file named with the stamp and then create_posts_table.php reaches the parser as
        // create_posts_table.
        val parser = DatabaseMigrationClassNameParser(fileName.replace(migrationDatePrefix, ""))
        // With no guessed table the items are still offered, with an empty table name.
        val tableName = parser.possibleTableName ?: ""

        if (methodName == "up") {
            set.addElement(SchemaCallLookup(settings, "create", tableName))
            set.addElement(SchemaCallLookup(settings, "table", tableName))
        } else if (parser.isCreateTable == true) {
            set.addElement(SchemaCallLookup(settings, "dropIfExists", tableName))
        } else {
            set.addElement(SchemaCallLookup(settings, "table", tableName))
        }
    }

    private class SchemaCallLookup(
        private val settings: LaravelIdeaSettings,
        private val schemaMethod: String,
        private val tableName: String,
    ) : CodeCompletionLookup() {
        /**
         * dropIfExists takes no Blueprint closure; every other method does.
         */
        private val withBlueprint get() = schemaMethod != "dropIfExists"

        /**
         * Gives schemaCreate, schemaTable or schemaDropIfExists, alongside the Schema::method
         * alias.
         */
        override fun getLookupString(): String = "schema" + schemaMethod.capitalize()

        override fun getAllLookupStrings(): Set<String> = setOf(lookupString, "Schema::$schemaMethod")

        override fun renderElement(presentation: LookupElementPresentation) {
            // The popup shows the raw table name in single quotes, while insertion quotes it
            // according to settings.
            presentation.itemText = "Schema::$schemaMethod('$tableName'" + (if (withBlueprint) ", function (Blueprint \$table) {...})" else ")")
            presentation.icon = LaravelIcons.laravel
        }

        override fun getInsertingStringWithCaret(getUseClassInserter: () -> UseClassInserter): StringWithCaret {
            val insert = getUseClassInserter()
            val schemaCall = insert.insertFqn(schemaFqn) + "::$schemaMethod(" + settings.codeGeneration.quote(tableName)
            // Returning here keeps Blueprint from being imported for a drop call, and the caret
            // goes after the semicolon.
            if (!withBlueprint) return StringWithCaret("$schemaCall);<caret>")
            val blueprintClassName = insert.insertFqn(blueprintFqn)
            // The caret sits on the empty line inside the closure body.
            return StringWithCaret("$schemaCall, function ($blueprintClassName \$table) {\n<caret>\n});")
        }

        override fun moveCaret(context: InsertionContext, insertingString: StringWithCaret) {
            context.editor.caretModel.moveToOffset(context.startOffset + insertingString.getCaretOffset())
        }
    }
}
