/*
 * Supplies a view-name text field whose value follows the class name typed into a linked name
 * field, and whose completions are the folders under the current module's views directory.
 * createComponent registers the listener that fills the field. moduleChanged rescans the views
 * directory into the completion provider. The field stops following the class name once the user
 * edits it by hand. getStringValue and validate read whatever the field currently holds.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.common.getViewNameFromClassName
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.generation.ui.validators.ViewNameValidator

import javax.swing.JComponent

class ViewNameBasedOnClassNameStringFieldProvider(option: CodeGenerationOption, private val settings: LaravelIdeaSettings, private val suffixesToRemove: List<String> = listOf()): FieldProvider
{
    private val validator = ViewNameValidator.INSTANCE

    // Holds the list of dotted folder prefixes that is offered as completions, and rebuilds that
    // list whenever the target directory changes.
    class NewViewNameCompletionProvider: TextFieldCompletionProvider()
    {
        private var completions = listOf<String>()

        fun changeTargetDirectory(targetDirectory: VirtualFile)
        {
            synchronized(this) {
                val result = mutableListOf<String>()
                // Every subdirectory becomes a dotted view name prefix, e.g. "admin.users."
                VfsUtil.visitChildrenRecursively(targetDirectory, object : VirtualFileVisitor<Any>() {
                    override fun visitFile(file: VirtualFile): Boolean {
                        if(!file.isDirectory) return true
                        // The path is made relative by removing the root path, then leading
                        // separators are trimmed. Mapping both '\' and '/' to dots handles either
                        // separator style. For example, "/views/admin/users" under root "/views"
                        // becomes "admin.users".
                        val partPath = file.path.replace(targetDirectory.path, "")
                        val cleanPath = partPath.trimStart('\\', '/')
                        val viewPath = cleanPath.replace("\\", ".").replace("/", ".")
                        result.add("$viewPath.")
                        return true
                    }
                })
                // The whole sorted list is swapped in with one assignment, so
                // addCompletionVariants sees either the old list or the new one.
                completions = result.sorted()
            }
        }

        /**
         * Prefix, index and suffix are ignored, so every stored entry is handed to the result set.
         */
        override fun addCompletionVariants(prefix: String, index: Int, suffix: String, completionResultSet: CompletionResultSet)
        {
            completionResultSet.addAllElements(completions.map { LookupElementBuilder.create(it) })
        }
    }
    private val completionProvider = NewViewNameCompletionProvider()

    private val defaultValue = option.getCurrentValue(settings)

    // Built lazily, on first use by createComponent or changeField, so it is only created once
    // settings.project is needed.
    private val textField by lazy {
        TextFieldWithCompletion(settings.project, completionProvider, defaultValue, true, true, false)
    }

    override fun createComponent(nameField: NameField): JComponent
    {
        // Every change in the class-name field may rewrite this field; see changeField.
        nameField.addTextChangeListener { changeField(it) }
        return textField
    }

    override fun moduleChanged(moduleName: String)
    {
        // If the module has no views directory, the method returns and the previous completions
        // stay in place.
        val directory = settings.moduleSystem.getViewsDirectoryProvider(moduleName).directory ?: return
        completionProvider.changeTargetDirectory(directory)
    }

    // The text this provider last wrote. It stays null until the first auto-fill.
    private var lastValue: String? = null

    private fun changeField(text: String)
    {
        synchronized(this) {
            // The field is overwritten only on the first call or while it still equals the last
            // auto-filled text. Once the user types something different, later class-name changes
            // leave it alone.
            if(lastValue == null || textField.text == lastValue)
            {
                var newText = text
                // Each suffix is removed at most once, in list order; a suffix that is not at the
                // end is skipped.
                suffixesToRemove.forEach { newText = newText.removeSuffix(it) }
                textField.text = defaultValue + newText.getViewNameFromClassName()
                lastValue = textField.text
            }
        }
    }

    override fun getStringValue(): String
    {
        return textField.text
    }

    override fun validate(): ValidationInfo?
    {
        // A null result from the validator means the text is accepted; otherwise the message is
        // attached to the text field.
        val error = validator.validate(textField.text) ?: return null
        return ValidationInfo(error, textField)
    }
}
