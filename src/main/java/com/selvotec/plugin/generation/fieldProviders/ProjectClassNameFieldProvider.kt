/*
 * Input for a fully qualified PHP class name. It is prefilled with option.defaultValue rather than
 * a stored setting. Completion lists the keys of PhpClassFqnIndex that have at least one
 * containing file in project scope. validate uses OptionalFqnValidator when optional is true, and
 * FqnValidator otherwise. getStringValue returns the text unchanged, with no trimming, and the
 * value is not saved back to the option.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.search.ProjectScope
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassFqnIndex
import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.extension.ui.OptionalFqnValidator
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.TextValidator

class ProjectClassNameFieldProvider(
    option: CodeGenerationOption,
    project: Project,
    optional: Boolean = false,
) : FieldProvider {
    private val validator: TextValidator = if (optional) OptionalFqnValidator() else FqnValidator()
    private val field = TextFieldWithCompletion(
        project,
        CompletionProvider(project),
        option.defaultValue,
        true,
        true,
        false
    )

    override fun createComponent(nameField: NameField): TextFieldWithCompletion {
        return field
    }

    override fun getStringValue(): String {
        // The text is returned as typed, and the not-null assertion throws if the text is null.
        return field.text!!
    }

    override fun validate(): ValidationInfo? {
        // checkString returning true means the name is accepted, and no ValidationInfo is
        // produced.
        if (validator.checkString(field.text)) {
            return null
        }

        return ValidationInfo("Invalid class name", field)
    }

    private class CompletionProvider(private val project: Project) : TextFieldCompletionProvider() {
        override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
            // The typed text, offset and prefix are not used here. Every index key is visited on
            // each completion call, and each key is checked against the project scope before it is
            // offered.
            val fileBasedIndex = FileBasedIndex.getInstance()
            val scope = ProjectScope.getProjectScope(project)

            fileBasedIndex.processAllKeys(
                PhpClassFqnIndex.KEY,
                { fqn ->
                    val has = fileBasedIndex
                        .getContainingFiles(PhpClassFqnIndex.KEY, fqn, scope)
                        .isNotEmpty()

                    // Index keys start with a leading backslash
                    if (has)
                        // Example: the key "\App\Models\User" is offered as "App\Models\User".
                        result.addElement(LookupElementBuilder.create(fqn.substring(1)))

                    // Returning true tells processAllKeys to continue, so every key is visited,
                    // including keys that were not added.
                    true
                },
                scope,
                null
            )
        }
    }
}
