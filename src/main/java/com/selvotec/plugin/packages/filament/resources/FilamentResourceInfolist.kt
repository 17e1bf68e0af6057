/*
 * Builds the PHP infolist method of a generated Filament resource class. generateCode adds one
 * method whose component array comes from getFieldsCode. getFieldsCode walks the
 * table-and-infolist field list and emits one entry per field, chosen by relation, date status and
 * name. Helpers, labels and the field filter come from BaseFilamentGeneratedClass.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.linkedListOf

class FilamentResourceInfolist (
    context: FilamentCreationContext,
    generatedFile: GeneratedClassFile,
    fieldToIgnore: List<String> = emptyList(),
    private val methodDeclarationString: String,
) : BaseFilamentGeneratedClass(context, generatedFile, fieldToIgnore){

        fun generateCode() {
            object : ClassCodePart(generatedFile.classCode) {
                override fun addCode() {
                    // Unlike the form, the infolist always uses a $schema parameter and
                    // ->components(, whatever formAsSchema says.
                    val schemaClass = classCode.addFqn(version.schemaFqn())

                    classCode.methods.add(
                        listOf(
                            "$methodDeclarationString($schemaClass \$schema): $schemaClass",
                            "{",
                            "return \$schema",
                            "->components([",
                        )
                            + getFieldsCode() +
                                listOf(
                                    "]);",
                                    "}"
                                )
                            )
                }
            }
        }
    private fun getFieldsCode(): List<String> {
        val code = linkedListOf<String>()

        val componentFqn = { name: String -> "Filament\\Infolists\\Components\\$name" }
        mainLoop@ for (field in getFields().filterForTableAndInfolist()) {
            // The first matching branch wins; no branch skips a field, so every filtered field
            // yields an entry.
            when {
                context.belongsToRelations.containsKey(field.name) -> {
                    val relation = context.belongsToRelations.getValue(field.name)
                    // Entries for relations show the related display value through a dotted path,
                    // e.g. relation "author" with name field "name" gives "author.name".
                    getMakeCode(field, code, componentFqn("TextEntry"), "${relation.name}.${relation.nameField}")
                }
                // Read-only dates are tested before generic dates so they get their fixed label
                // rather than addDateLabel.
                dateReadOnlyFields.containsKey(field.name) -> {
                    getMakeCode(field, code, componentFqn("TextEntry"), null, false)
                    code.add("->label('${dateReadOnlyFields.getValue(field.name)}')")
                    code.add("->dateTime()")
                }

                field.type.isDate -> {
                    getMakeCode(field, code, componentFqn("TextEntry"), null, false)
                    addDateLabel(field, code)
                    code.add("->dateTime()")
                }

                // Reached only by fields that are neither relations nor dates. A field named
                // "image" or ending "_image" is rendered as an image, and all others as text.
                field.name == "image" || field.name.endsWith("_image") -> {
                    getMakeCode(field,code,componentFqn("ImageEntry"))
                }
                else -> {
                    getMakeCode(field, code, componentFqn("TextEntry"))
                }
            }

            // Called after every field's entry.
            finishElement(code)
        }
        removeLastIfEmpty(code)
        return code
    }
}
