/*
 * Builds the PHP source of a generated Filament resource class, or of a relation manager class, by
 * adding fields and methods to a ClassCode. Each public entry point first sets three mode flags
 * and then runs a fixed series of private adders. The flags are read when the form, infolist and
 * table generators are created, so they must be set before those generators run. Method headers
 * come from getMethodDeclarationString, which copies the modifier of a same-named method in
 * baseResourceClass when there is one, so overrides keep the parent's signature style.
 * Global-search output is driven by context.belongsToRelations and the model's field list.
 */
package com.selvotec.plugin.packages.filament.resources

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.selvotec.plugin.helperCodeGeneration.methods.ClassField
import com.selvotec.plugin.packages.filament.FilamentVersion
import com.lorlalin.plugin_pack.strings.capitalize

/**
 * pages and relationManagers are PHP array bodies that are already rendered; they are pasted as-is
 * between "return [" and "];".
 */
class FilamentResourceCode(
    private val context: FilamentCreationContext,
    private val eloquentModelMeta: EloquentModelMeta?,
    private val generatedFile: GeneratedClassFile,
    private val fieldToIgnore: List<String> = listOf(),
    private val baseResourceClass: PhpClass? = null,
    internal val pages: String = "",
    private val slug: String = "",
    internal val relationManagers: String = "",
    private val addSoftDeletesStuff: Boolean = false,
) {
    private val version: FilamentVersion = context.filamentPackage.filamentVersion
    /**
     * The three flags are shared state: both entry points overwrite all of them, so no value
     * carries over from an earlier call.
     */
    private var isRootResource: Boolean = true
    private var prepareForEditor: Boolean = true
    private var staticFormAndTable: Boolean = true

    fun addResourceClass(readyClasses: ResourceReadyClasses?) {
        isRootResource = true
        prepareForEditor = true
        staticFormAndTable = true
        val resourceClassCode = generatedFile.classCode
        addResourceSpecificFields(resourceClassCode)
        // also returns its non-null receiver, so run only fires when readyClasses is null. Ready
        // classes get thin delegating methods, and otherwise the form and table are generated
        // inline.
        readyClasses?.also { addReadyFormAndTable(it) } ?: run { addFormAndTable() }
        addRelationManagers(resourceClassCode)
        addPages(resourceClassCode)
        addEloquentBuilder(resourceClassCode)
        addSearchRelations(resourceClassCode)
        addSearchFields(resourceClassCode)
        addSearchResults(resourceClassCode)

    }

    fun addRelationManagerClass(managerClassCode: ClassCode, relationName: String, isForEditor: Boolean = false) {
        isRootResource = false
        prepareForEditor = isForEditor
        // Relation managers may be static or instance methods depending on the Filament version,
        // while the root resource is always static.
        staticFormAndTable = context.filamentPackage.filamentVersion.staticFormAndTableFunctionsForRelationManagers()
        addRelationManagerSpecificFields(managerClassCode, relationName)
        if (version.setRelationManagerTitleAttributeAsField()) addRecordTitleField(managerClassCode)
        addFormAndTable()
        addTableQuery(managerClassCode)
    }

    private fun addResourceSpecificFields(resourceClassCode: ClassCode) {
        // With no model meta the model field gets an empty initializer.
        ClassField(resourceClassCode, "model", "protected static ?string", eloquentModelMeta?.run { getModelClassName(resourceClassCode) + "::class" } ?: "")
        ClassField(resourceClassCode, "slug", "protected static ?string", context.quote(slug))
        version.createResourceIconField(resourceClassCode, context.settings)
    }

    private fun addRelationManagerSpecificFields(
        managerClassCode: ClassCode,
        relationName: String,
    ) {
        ClassField(managerClassCode, "relationship", "protected static string", context.quote(relationName))
    }

    /**
     * getPages is always emitted; an empty pages string yields "return [ ];".
     */
    private fun addPages(resourceClassCode: ClassCode) {
        object : ClassCodePart(resourceClassCode) {
            override fun addCode() {
                classCode.methods.add(
                    listOf(
                        getMethodDeclarationString("getPages", "public", true) + "(): array",
                        "{",
                        "return [",
                        pages,
                        "];",
                        "}"
                    )
                )
            }
        }
    }

    /**
     * getRelations is skipped entirely when there are no relation managers.
     */
    private fun addRelationManagers(resourceClassCode: ClassCode) {
        if (relationManagers.isNotEmpty()) {
            object : ClassCodePart(resourceClassCode) {
                override fun addCode() {
                    classCode.methods.add(
                        listOf(
                            getMethodDeclarationString(
                                "getRelations", "public", true
                            ) + "(): array",
                            "{",
                            "return [",
                            relationManagers,
                            "];",
                            "}",
                        )
                    )
                }
            }
        }
    }

    /**
     * The form and table are always generated, and the infolist only when context.addInfolist is
     * set. Each header uses staticFormAndTable from the entry point that made the call.
     */
    private fun addFormAndTable() {
        FilamentResourceForm(
            context,
            generatedFile,
            fieldToIgnore,
            getMethodDeclarationString("form", "public", staticFormAndTable),
            prepareForEditor
        ).generateCode()

        if (context.addInfolist) {
            FilamentResourceInfolist(
                context,
                generatedFile,
                fieldToIgnore,
                getMethodDeclarationString("infolist", "public", staticFormAndTable),
            ).generateCode()
        }

        FilamentResourceTable(
            context,
            generatedFile,
            fieldToIgnore,
            isRootResource,
            getMethodDeclarationString("table", "public", staticFormAndTable),
            addSoftDeletesStuff
        ).generateCode()
    }

    private fun addReadyFormAndTable(resourceReadyClasses: ResourceReadyClasses) {
        val formClass = generatedFile.classCode.addFqn(version.formFqn())
        val readyFormClass = generatedFile.classCode.addFqn(resourceReadyClasses.form)
        // The form parameter is named $schema on versions that treat forms as schemas, and $form
        // otherwise.
        val parameter = (if (version.formAsSchema()) "\$schema" else "\$form").let { "$it" }
        generatedFile.classCode.methods.add(
            listOf(
                getMethodDeclarationString("form", "public", staticFormAndTable) + "($formClass $parameter): $formClass",
                "{",
                "return $readyFormClass::configure($parameter);",
                "}"
            )
        )
        // An infolist method is written only when the ready classes supply an infolist class.
        resourceReadyClasses.infolist?.also {
            val schemaClass = generatedFile.classCode.addFqn(version.schemaFqn())
            val readyInfolistClass = generatedFile.classCode.addFqn(it)
            generatedFile.classCode.methods.add(
                listOf(
                    getMethodDeclarationString("infolist", "public", staticFormAndTable) + "($schemaClass \$schema): $schemaClass",
                    "{",
                    "return $readyInfolistClass::configure(\$schema);",
                    "}"
                )
            )
        }

        val tableClass = generatedFile.classCode.addFqn(version.tableFqn())
        // The ready table class is invoked through its static table method, unlike form and
        // infolist, which use configure.
        val readyTableClass = generatedFile.classCode.addFqn(resourceReadyClasses.table)
        generatedFile.classCode.methods.add(
            listOf(
                getMethodDeclarationString("table", "public", staticFormAndTable) + "($tableClass \$table): $tableClass",
                "{",
                "return $readyTableClass::table(\$table);",
                "}"
            )
        )
    }

    private fun addRecordTitleField(resourceClassCode: ClassCode) {
        ClassField(resourceClassCode, "recordTitleAttribute", "protected static ?string", context.quote(getTitleField()))
    }

    /**
     * The title is the first model field, in orderedFields order, whose name is also in
     * context.nameFieldNames; otherwise the primary key. For example, fields [id, email, name]
     * with "name" listed give "name". With no meta the result is "title".
     */
    private fun getTitleField(): String = eloquentModelMeta?.run {
        orderedFields().map { it.name }.intersect(context.nameFieldNames).firstOrNull() ?: primaryKey
    } ?: "title"

    private fun addSearchRelations(resourceClassCode: ClassCode) {
        if (context.belongsToRelations.isEmpty()) return
        // Relation names are quoted by context.quote and joined with ", ", giving the list of
        // relations to eager-load for global search.
        val relations = context.belongsToRelations.values.joinToString { context.quote(it.name) }
        GlobalSearchEloquentQueryMethod(resourceClassCode, this, relations)
    }

    private fun addEloquentBuilder(resourceClassCode: ClassCode) {
        // Only for soft-delete resources: the query drops SoftDeletingScope so that trashed
        // records are reachable too.
        if (!addSoftDeletesStuff) return
        object : ClassCodePart(resourceClassCode) {
            override fun addCode() {
                classCode.methods.add(
                    listOf(
                        getMethodDeclarationString("getEloquentQuery", "public", true) + "(): " + classCode.addFqn(EloquentSpecificClasses.eloquentBuilderFqn),
                        "{",
                        "return parent::getEloquentQuery()",
                        "->withoutGlobalScopes([",
                        classCode.addFqn("\\Illuminate\\Database\\Eloquent\\SoftDeletingScope") + "::class,",
                        "]);",
                        "}",
                    )
                )
            }
        }
    }

    private fun addTableQuery(resourceClassCode: ClassCode) {
        // Used only by relation managers, and only on versions that put the soft-delete handling
        // in a table query method.
        if (!addSoftDeletesStuff || !version.setRelationManagerSoftDeletesAsTableQueryMethod()) return
        SoftDeletesTableQueryMethod(resourceClassCode, this)
    }

    private fun addSearchResults(resourceClassCode: ClassCode) {
        if (context.belongsToRelations.isEmpty()) return
        // For a relation "author" with nameField "name" this yields: if ($record->author) {
        // $details['Author'] = $record->author->name;}. Blocks for several relations are separated
        // by a blank line.
        val details = context.belongsToRelations.entries.map {
            val relationName = it.value.name
            "if (\$record->$relationName) {\n" +
                    "\$details['${relationName.capitalize()}'] = \$record->$relationName->${it.value.nameField};" +
                    "}"
        }.joinToString("\n\n")
        // The @param doc block typing $record is added only when model meta exists.
        val docBlock = eloquentModelMeta?.run {
            listOf("/**", "* @param ${getModelClassName(resourceClassCode)} \$record", "*/")
        } ?: emptyList()
        GlobalSearchResultDetailsMethod(resourceClassCode, docBlock, this, details)
    }

    /**
     * Registers the model class, or the generic Eloquent model class when there is no meta, with
     * the namespace usages, and returns the name the generated code should use.
     */
    internal fun getModelClassName(resourceClassCode: ClassCode): String {
        return resourceClassCode.namespace.usages.addWithSuffix(
            eloquentModelMeta?.fqn ?: EloquentSpecificClasses.eloquentModelClass,
            "Model"
        )
    }

    private fun addSearchFields(resourceClassCode: ClassCode) {
        // Without model meta no getGloballySearchableAttributes method is written.
        eloquentModelMeta ?: return
        // Searchable attributes are the model's search fields in order, followed by one
        // "relation.nameField" path per belongsTo relation. For example, title, slug and
        // author.name.
        val searchableAttributes = eloquentModelMeta.orderedFields()
            .filter { it.isSearchField() }.map { it.name } + context.belongsToRelations.entries.map { "${it.value.name}.${it.value.nameField}" }
        val searchableAttributesCode = searchableAttributes.joinToString(", ") { context.quote(it) }
        object : ClassCodePart(resourceClassCode) {
            override fun addCode() {
                classCode.methods.add(
                    listOf(
                        getMethodDeclarationString(
                            "getGloballySearchableAttributes", "public", true
                        ) + "(): array",
                        "{",
                        "return [$searchableAttributesCode];",
                        "}"
                    )
                )
            }

        }
    }

    internal fun getMethodDeclarationString(
        name: String, defaultVisibility: String, defaultStatic: Boolean
    ): String {
        // If the base resource class defines the method, its modifier is reused, so the generated
        // override matches the parent's visibility and static-ness.
        baseResourceClass?.findMethodByName(name)?.also {
            return "${it.modifier} function $name"
        }
        // Fallback example: ("table", "public", false) gives "public function table".
        return "$defaultVisibility${if (defaultStatic) " static" else ""} function $name"
    }

    private fun EloquentField.isSearchField(): Boolean {
        // A field counts as searchable when its name is a configured name field or is exactly
        // "slug".
        return context.nameFieldNames.contains(name) || name == "slug"
    }
}
