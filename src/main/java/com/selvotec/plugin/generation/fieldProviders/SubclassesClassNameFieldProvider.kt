/*
 * Provides a PHP class-name text field with code completion and validation of the fully qualified
 * name. The constructor is private. The two factory methods in the companion object each choose
 * where suggestions come from: subclasses of a given base class, or Eloquent models, both looked
 * up through the PHP index. The optional flag selects a validator variant. The typed text is
 * returned as is and is not saved to settings.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.extension.ui.OptionalFqnValidator
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.lorlalin.plugin_pack.ui.TextValidator

class SubclassesClassNameFieldProvider private constructor(
    option: CodeGenerationOption,
    project: Project,
    completionProvider: TextFieldCompletionProvider,
    defaultValue: String?,
    optional: Boolean = false,
): FieldProvider {
    /**
     * Which validator is used, and so whether an empty value passes, depends on the optional flag.
     */
    private val validator: TextValidator = optional.let { if (it) OptionalFqnValidator() else FqnValidator() }
    /**
     * A null defaultValue falls back to the option's own default.
     */
    private val field = TextFieldWithCompletion(project, completionProvider, defaultValue ?: option.defaultValue, true, true, false)

    /**
     * Every call returns the same field instance.
     */
    override fun createComponent(nameField: NameField) = field

    override fun getStringValue(): String = field.text

    override fun validate(): ValidationInfo? = if (validator.checkString(field.text)) null else ValidationInfo("Invalid class name", field)

    private class BaseClassCompletionProvider(project: Project, baseClassFqn: String): TextFieldCompletionProvider() {
        // The index is queried on the first completion request and the list is then reused.
        // Classes added afterwards are not offered until a new provider is created.
        private val classNames: List<String> by lazy {
            PhpIndex.getInstance(project).getAllSubPhpClasses(baseClassFqn).map { it.presentableFQN }
        }

        override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
            // Every known name is passed regardless of text, offset or prefix. Any narrowing to
            // the typed prefix is left to the result set.
            result.addAllElements(classNames.map { LookupElementBuilder.create(it) })
        }
    }

    private class EloquentModelCompletionProvider(project: Project): TextFieldCompletionProvider() {
        /**
         * Model names are kept as Fqn values and converted to their presentable form only when
         * completion runs.
         */
        private val classNames: Set<Fqn> by lazy {
            PhpIndex.getInstance(project).getAllEloquentModelFqn()
        }

        override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
            result.addAllElements(classNames.map { LookupElementBuilder.create(it.presentableFqn) })
        }
    }

    companion object {
        /**
         * Suggests subclasses of baseClassFqn.
         */
        fun create(
            option: CodeGenerationOption,
            project: Project,
            baseClassFqn: String,
            defaultValue: String?,
            optional: Boolean = false,
        ) = SubclassesClassNameFieldProvider(
            option = option,
            project = project,
            completionProvider = BaseClassCompletionProvider(project, baseClassFqn),
            defaultValue = defaultValue,
            optional = optional,
        )

        /**
         * Suggests Eloquent model classes instead of subclasses of a given base class.
         */
        fun createForEloquentModel(
            option: CodeGenerationOption,
            project: Project,
            defaultValue: String?,
            optional: Boolean = false,
        ) = SubclassesClassNameFieldProvider(
            option = option,
            project = project,
            completionProvider = EloquentModelCompletionProvider(project),
            defaultValue = defaultValue,
            optional = optional,
        )
    }
}
