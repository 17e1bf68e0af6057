/*
 * Generates the PHP table method for a resource or relation manager and adds it to the class's
 * methods. The method body is one chained sequence of lines: the signature, an optional
 * recordTitleAttribute call and the columns built from model fields. Then come the filters, the
 * header actions for non-root resources, the record actions and the bulk actions. When soft
 * deletes apply to a non-root resource, a query modifier that drops SoftDeletingScope closes the
 * chain. The version object picks the class names and method names, and settings for soft deletes
 * and the root resource decide which of these pieces appear. Unlike the page class, this code
 * never calls generateClassCode itself.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.lorlalin.plugin_pack.linkedListOf

/**
 * methodDeclarationString is the signature prefix placed before "(Table $table): Table", where the
 * table class is the short name returned by addFqn. fieldToIgnore removes columns by field name.
 */
class FilamentResourceTable(context: FilamentCreationContext, generatedFile: GeneratedClassFile, fieldToIgnore: List<String> = emptyList(),
    private val isRootResource: Boolean, private val methodDeclarationString: String, private val addSoftDeletesStuff: Boolean):
    BaseFilamentGeneratedClass(context, generatedFile, fieldToIgnore)
{

    fun generateCode() {
        val classCode = generatedFile.classCode

        object : ClassCodePart(classCode) {
            override fun addCode() {
                val tableClass = classCode.addFqn(version.tableFqn())
                // When this is true, the bulk-actions array closes with "])" and the chain then
                // ends in modifyQueryUsing(...]));. When it is false, the chain ends at "]);".
                val addQueryCall = !isRootResource && addSoftDeletesStuff && version.setRelationManagerSoftDeletesAsTableCall()

                classCode.methods.add(sequenceOf(
                        "$methodDeclarationString($tableClass \$table): $tableClass",
                        "{",
                        "return \$table"
                    )
                    .let {
                        // A title attribute is added only for a non-root resource whose version
                        // sets it on the table, not elsewhere.
                        if (isRootResource || !version.setRelationManagerTitleAttributeInTheTable()) it
                        else it + "->recordTitleAttribute(${context.quote(context.getTitleField())})"
                    }
                    .plus("->columns([")
                    .plus(getTableFieldsCode())
                    .plus("])")
                    .plus("->filters([")
                    .plus(if (addSoftDeletesStuff) (classCode.addFqn("\\Filament\\Tables\\Filters\\TrashedFilter") + "::make(),") else "//")
                    .plus("])")
                    .plus(if (isRootResource) emptyList<String>() else listOf(
                        "->headerActions([",
                        classCode.addFqn(version.getTableActionFqn("CreateAction")) + "::make(),",
                        "])"
                    ))
                    .plus("->" + version.recordActionsMethodName + "([")
                    .plus(getActionsCode(classCode))
                    .plus("])")
                    .plus("->" + version.bulkActionsMethodName + "([")
                    .plus(getBulkActionsCode(classCode))
                    .let { if (addQueryCall) it else it.plus("]);") }
                    .plus(if (!addQueryCall) emptySequence<String>() else sequenceOf(
                        "])",
                        "->modifyQueryUsing(fn(${classCode.addFqn(EloquentSpecificClasses.eloquentBuilderFqn)} \$query) => \$query->withoutGlobalScopes([",
                        classCode.addFqn("\\Illuminate\\Database\\Eloquent\\SoftDeletingScope") + "::class,",
                        "]));",
                    ))
                    .plus("}")
                    .toList())
            }
        }
    }

    private fun getTableFieldsCode(): List<String> {
        // With no model metadata, the columns array gets a single empty line.
        val modelMeta = context.eloquentModelMeta ?: return listOf("")

        val code = linkedListOf<String>()

        // The names to skip are the constructor's list plus the model's own service field names.
        val fieldsToIgnore = fieldToIgnore + modelMeta.serviceFieldNames

        val columns: (String) -> String = { "Filament\\Tables\\Columns\\$it" }

        // Only exact parts of the name, split on "_", are checked without changing case.
        // "reset_token" is skipped, but "tokens" is kept.
        val orderedFieldsToShow = modelMeta.orderedFields().filter {
            !it.isAttribute &&
                !fieldsToIgnore.contains(it.name) && it.name.split("_").intersect(setOf("token", "password")).isEmpty()
        }

        for (field in orderedFieldsToShow) {
            // The parts are lowercased for the image, content and text checks below.
            val nameParts = field.name.split("_").map { it.lowercase() }

            // The branch order decides the column type. A belongs-to foreign key becomes a
            // TextColumn on "relation.nameField", for example "author.name", even if its name
            // contains "image".
            if (context.belongsToRelations.containsKey(field.name)) {
                val relation = context.belongsToRelations.getValue(field.name)

                getMakeCode(field, code, columns("TextColumn"), "${relation.name}.${relation.nameField}")
                code.add("->searchable()")
                code.add("->sortable()")
            }
            else if (nameParts.contains("image")) {
                getMakeCode(field, code, columns("ImageColumn"))
            }
            else if (field.type.isDate) {
                // the date label is added separately below
                getMakeCode(field, code, columns("TextColumn"), addLabel = false)
                addDateLabel(field, code)
                code.add("->date()")
            }
            else if (nameParts.contains("content") || nameParts.contains("text")) {
                // Content and text fields get no column at all. continue also skips finishElement,
                // but date fields were already caught by the branch above.
                continue
            }
            else {
                getMakeCode(field, code, columns("TextColumn"))
                addSearchableForColumn(field, code)
            }
            finishElement(code)
        }
        removeLastIfEmpty(code)

        return code
    }

    /**
     * Edit and Delete are always present. With soft deletes, Restore and ForceDelete are added,
     * giving 4 lines instead of 2.
     */
    private fun getActionsCode(classCode: ClassCode): List<String> =
        listOf(
            classCode.addFqn(version.getTableActionFqn("EditAction")) + "::make(),",
            classCode.addFqn(version.getTableActionFqn("DeleteAction")) + "::make(),",
        ).let { if (addSoftDeletesStuff) it.plus(listOf(
            classCode.addFqn(version.getTableActionFqn("RestoreAction")) + "::make(),",
            classCode.addFqn(version.getTableActionFqn("ForceDeleteAction")) + "::make(),",
        )) else it }

    /**
     * When the version groups bulk actions, the list opens with "BulkActionGroup::make([" and
     * closes with "]),". With grouping and soft deletes this gives 5 lines: the opening, Delete,
     * Restore, ForceDelete and the closing.
     */
    private fun getBulkActionsCode(classCode: ClassCode): List<String> =
        emptyList<String>()
            .let { if (version.useBulkActionGroup()) it + (classCode.addFqn(version.getTableActionFqn("BulkActionGroup")) + "::make([") else it }
            .plus(classCode.addFqn(version.getTableActionFqn("DeleteBulkAction")) + "::make(),")
            .let { if (addSoftDeletesStuff) it.plus(listOf(
                classCode.addFqn(version.getTableActionFqn("RestoreBulkAction")) + "::make(),",
                classCode.addFqn(version.getTableActionFqn("ForceDeleteBulkAction")) + "::make(),",
            )) else it }
            .let { if (version.useBulkActionGroup()) it + "])," else it }

}
