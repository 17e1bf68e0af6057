/*
 * Builds the PHP form-schema method of a generated Filament resource class. generateCode adds one
 * method to the generated class code. The method's component array is filled by getFormFieldsCode
 * from the model's fields. Each field gets at most one component, chosen by name, type and
 * relation, followed by chained modifier calls. Field lists, labels, helpers and version-specific
 * names come from BaseFilamentGeneratedClass and the shared creation context.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

/**
 * methodDeclarationString is placed verbatim in front of the parameter list, so it must end with
 * the method name. When prepareForEditor is true, "//" is appended right after the opening bracket
 * of the component array.
 */
class FilamentResourceForm(
    context: FilamentCreationContext,
    generatedFile: GeneratedClassFile,
    fieldToIgnore: List<String> = emptyList(),
    private val methodDeclarationString: String,
    private val prepareForEditor: Boolean,
) : BaseFilamentGeneratedClass(context, generatedFile, fieldToIgnore) {

    fun generateCode() {
        // The anonymous ClassCodePart is neither stored nor called afterwards, so all of its work
        // must happen while it is constructed.
        object : ClassCodePart(generatedFile.classCode) {
            override fun addCode() {
                val formClass = classCode.addFqn(version.formFqn())
                // The two version switches go together: with formAsSchema the method takes
                // (<class> $schema) and calls ->components([, otherwise it takes (<class> $form)
                // and calls ->schema([.
                val parameterName = if (version.formAsSchema()) "\$schema" else "\$form"
                val methodName = if (version.formAsSchema()) "components" else "schema"

                classCode.methods.add(
                    listOf(
                        "$methodDeclarationString($formClass $parameterName): $formClass",
                        "{",
                        "return $parameterName",
                        "->$methodName([${if (prepareForEditor) "//" else ""}",
                    )
                        + getFormFieldsCode() +
                        listOf(
                            "]);",
                            "}"
                        )
                    )
            }
        }
    }
    private fun getFormFieldsCode(): List<String> {
        // Without model metadata the result is a single empty line, so the generated component
        // array is empty.
        val eloquentModelMeta = context.eloquentModelMeta ?: return listOf("")
        val code = linkedListOf<String>()
        val fields = getFields(listOf(eloquentModelMeta.primaryKey)).filterForForm()
        // The name field is looked up only when a field called "slug" exists. It is the first
        // string, non-nullable field whose name is in nameFieldNames. For example, a non-null
        // string "title" plus "slug" makes title the source field.
        val nameFieldForSlug = if (fields.any { it.name == "slug" }){
            fields.find{ context.nameFieldNames.contains(it.name) && it.type.isString && !it.type.isNullable  }?.name
        }else{
            null
        }

        val componentFqn = { name: String -> "Filament\\Forms\\Components\\$name" }
        mainLoop@ for (field in fields) {
            // Only the first matching branch applies, so the order decides the component, and
            // relation and slug checks win over type checks.
            when {
                field.name == nameFieldForSlug -> {
                    getMakeCode(field, code, componentFqn("TextInput"))
                    addRequired(field, code)
                    code.add("->reactive()")
                    // Each change of the name field rewrites slug with Laravel's Str::slug of the
                    // new value, e.g. "Hello World" becomes "hello-world".
                    code.add("->afterStateUpdated(fn (\$state, callable \$set) => \$set('slug', ${generatedFile.classCode.addFqn("Illuminate\\Support\\Str")}::slug(\$state)))")
                }
                // This branch applies only when a source name field was found. Otherwise "slug"
                // falls through to the branches below like any other field. It is shown disabled
                // but still dehydrated so its value is submitted, and the unique rule receives the
                // current record so editing does not clash with its own slug.
                field.name == "slug" && nameFieldForSlug != null ->{
                    getMakeCode(field, code, componentFqn("TextInput"))
                    code.add("->disabled()")
                    code.add("->dehydrated()")
                    addRequired(field, code)
                    code.add("->unique(${getModelClassName(eloquentModelMeta)}::class, 'slug', fn (\$record) => \$record)")
                }
                // Belongs-to foreign keys become a searchable Select bound to the relation and its
                // display field.
                context.belongsToRelations.containsKey(field.name) -> {
                    val relation = context.belongsToRelations.getValue(field.name)
                    getMakeCode(field, code, componentFqn("Select"))
                    code.add("->relationship('${relation.name}', '${relation.nameField}')")
                    code.add("->searchable()")
                    addRequired(field, code)
                }
                // Matches "content", "text" or an underscore suffix. "subtext" does not match, but
                // "intro_text" does.
                field.type.isString && (field.name == "content" || field.name == "text" || field.name.endsWith("_content") || field.name.endsWith(
                    "_text"
                )) -> {
                    getMakeCode(field, code, componentFqn("MarkdownEditor"))
                    addRequired(field, code)
                }
                // Read-only date fields must be checked before the generic isDate branch, or they
                // would get an editable DatePicker.
                dateReadOnlyFields.containsKey(field.name) -> {
                    getMakeCode(field, code, version.textComponentFqn, null, false)
                    code.add("->label('${dateReadOnlyFields.getValue(field.name)}')")
                    code.add(version.getDateTextEntryCall(field.name, getModelClassName(eloquentModelMeta)))
                }

                field.type.isDate -> {
                    getMakeCode(field, code, componentFqn("DatePicker"), null, false)
                    addDateLabel(field, code)
                }

                field.type.isArray -> {
                    // Arrays get no form component
                    continue@mainLoop
                }

                field.type.isBoolean -> {
                    getMakeCode(field, code, componentFqn("Checkbox"))
                }

                // Decimal and float fields share ->numeric(), while int fields below get
                // ->integer().
                field.type.isDecimal || field.type.isFloat -> {
                    getMakeCode(field, code, componentFqn("TextInput"))
                    addRequired(field, code)
                    code.add("->numeric()")
                }

                field.type.isInt -> {
                    getMakeCode(field, code, componentFqn("TextInput"))
                    addRequired(field, code)
                    code.add("->integer()")
                }

                // This test comes after the type checks, so an int field "main_image" still gets
                // an integer input. Only fields not caught by an earlier branch are skipped.
                field.name == "image" || field.name.endsWith("_image") -> {
                    // Images get no form component
                    continue@mainLoop
                }

                field.name == "url" || field.name.endsWith("_url") -> {
                    getMakeCode(field, code, componentFqn("TextInput"))
                    addRequired(field, code)
                    code.add("->url()")
                }

                else -> {
                    // The name is split on underscores, so "user_password" and "PASSWORD_hash"
                    // match but "passwords" does not.
                    if (field.name.lowercase().split("_").contains("password")) {
                        getMakeCode(field, code, componentFqn("TextInput"))
                        code.add("->password()")
                        addRequired(field, code)
                    } else {
                        getMakeCode(field, code, componentFqn("TextInput"))
                        addRequired(field, code)
                    }
                }
            }

            // Runs for every field whose branch did not continue.
            finishElement(code)
        }
        removeLastIfEmpty(code)
        return code
    }
}
