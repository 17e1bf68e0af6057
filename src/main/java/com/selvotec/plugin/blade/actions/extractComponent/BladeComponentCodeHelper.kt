/*
 * Extracts the selected Blade markup into a new component and replaces the selection with a tag
 * that uses it. On construction it records the selection offsets and infers a class type for each
 * variable the selection uses but does not declare. The user may toggle variables, and both the
 * preview and the extraction read only the enabled ones.
 */
package com.selvotec.plugin.blade.actions.extractComponent

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.blade.variables.getAllNonDeclaredVariablesInSelected
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.VariableType
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class BladeComponentCodeHelper(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val editor: Editor,
    psiFile: PsiFile
) {
    /**
     * The offsets are captured once, so extraction replaces this range and moves the caret here
     * even if the selection changes later.
     */
    private val selectionStart = editor.selectionModel.selectionStart
    private val selectionEnd = editor.selectionModel.selectionEnd

    val variables: List<BladeComponentVariable> = run {
        // Framework-provided names and names starting with two underscores are skipped, so they
        // never become component attributes.
        val excludeVariables = setOf("attributes", "slot", "loop", "errors")
        getAllNonDeclaredVariablesInSelected(
            psiFile,
            selectionStart,
            selectionEnd
        ).filter { !excludeVariables.contains(it.key) && !it.key.startsWith("__") }.map { entity ->
            BladeComponentVariable(entity.key, findTypeForVariable(entity.value), true)
        }
    }

    val className = getBladeClassNameFromTag(generationClassName.className)

    val viewName = getBladeTagNameFromClass(generationClassName.className)

    fun extractBladeFile(openFile: Boolean, mergeClassAttribute: Boolean) {
        runWriteCommand(settings.project, "Extract Blade Component") {
            try {
                // With no selection the command returns without generating anything, but the
                // selection is still cleared and the caret moved afterwards.
                val selectedText = editor.selectionModel.selectedText ?: return@runWriteCommand
                val resultHtml = if (mergeClassAttribute) {
                    selectedText.replaceClassAttributeByMerge()
                } else {
                    selectedText
                }
                BladeComponentCodeGeneration(
                    generationClassName,
                    generationSettings,
                    settings,
                    enabledVariables(),
                    openFile,
                ).generateCode(resultHtml)
                // The document is only changed after generation succeeds; an
                // ExceptionWithTitleAndUserMessage skips the replacement and shows its message
                // instead.
                editor.document.replaceString(selectionStart, selectionEnd, buildXString())
            } catch (e: ExceptionWithTitleAndUserMessage) {
                Messages.showErrorDialog(
                    settings.project,
                    e.userMessage,
                    "Error"
                )
            }
        }
        editor.selectionModel.removeSelection()
        editor.caretModel.moveToOffset(selectionStart)
    }

    /**
     * With viewName card and enabled variables user and count (count renamed to total), this
     * yields <x-card :user="$user" :total="$count"/>.
     */
    private fun buildXString() =
        "<x-$viewName${getComponentSpace()}${enabledVariables().joinToString(" ") { ":${it.resultVariableName}=\"$${it.name}\"" }}/>"

    private fun getComponentSpace() = if (enabledVariables().isNotEmpty()) " " else ""

    /**
     * Builds the same tag as buildXString, HTML-escaped and with each attribute on its own
     * indented line.
     */
    fun buildPreviewString(): String =
        "<html>&lt;x-$viewName${getComponentSpace()}${
            enabledVariables().joinToString("<br>&nbsp;&nbsp;&nbsp;&nbsp;") {
                ":${it.resultVariableName}=\"$${it.name}\""
            }
        }/&gt;</html>"

    private fun enabledVariables() = variables.filter { it.enabled }

    // Picks a class type for the variable, preferring a collection paired with its element type
    private fun findTypeForVariable(element: PsiElement): VariableType {
        val declaredType = (element as? PhpTypedElement)?.type ?: return VariableType()
        val types = declaredType.getConvertedTypes(element.project)
            .filter {
                // Only fully qualified class names are kept, minus the slot and HTML string types;
                // if none remain, the type is empty.
                it.startsWith("\\") && it != "\\Illuminate\\View\\ComponentSlot" && it != "\\Illuminate\\Support\\HtmlString"
            }.ifEmpty { return VariableType() }
        if (types.size == 1) {
            return VariableType(types)
        }
        // If any type maps to a model through getModelFromCollectionFqn, the result pairs the
        // Eloquent collection with an array of that model.
        types.firstNotNullOfOrNull { EloquentSpecificClasses.getModelFromCollectionFqn(it) }
            ?.let {
                return VariableType(
                    listOf(
                        "\\Illuminate\\Database\\Eloquent\\Collection",
                        "$it[]",
                    )
                )
            }
        // Otherwise an Eloquent collection, then a Support collection, is paired with the first
        // array type, such as \App\Models\Post[].
        if (types.firstOrNull { it == "\\Illuminate\\Database\\Eloquent\\Collection" } != null) {
            types.firstOrNull { it.endsWith("[]") }?.let {
                return VariableType(
                    listOf(
                        "\\Illuminate\\Database\\Eloquent\\Collection",
                        it,
                    )
                )
            }
        }
        if (types.firstOrNull { it == "\\Illuminate\\Support\\Collection" } != null) {
            types.firstOrNull { it.endsWith("[]") }?.let {
                return VariableType(
                    listOf(
                        "\\Illuminate\\Support\\Collection",
                        it,
                    )
                )
            }
        }
        // With no collection pairing, only the first remaining type is kept.
        return VariableType(listOf(types.first()))
    }
}
