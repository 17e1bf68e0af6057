/*
 * Inserts a Blade directive with its follow-up lines once a completion item is chosen. The typed
 * @lookupStr is swapped for firstLine when they differ, then each nextLines pair is added as a
 * body line and a closing line. What precedes the directive on its line decides between copying
 * indent and reformatting. moveCaretAfterInsert, open to subclasses, places the caret.
 */
package com.selvotec.plugin.blade.completions.directivePairs

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.php.blade.BladeLanguage
import com.selvotec.plugin.common.threading.runWriteCommand
import icons.LaravelIcons

abstract class BaseDirectivePairLookup(
    private val lookupPrefix: String,
    private val lookupStr: String,
    private val itemText: String,
    private val firstLine: String,
    private val nextLines: List<Pair<String, String>>,
    private val moveToTheSecondLine: Boolean = false,
) : LookupElement() {

    override fun getLookupString() = lookupPrefix + lookupStr

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = itemText
        presentation.icon = LaravelIcons.blade
    }

    override fun handleInsert(context: InsertionContext) {
        var startOffset = context.editor.caretModel.offset
        // A caret past the end of the document gets only the default insertion.
        if (context.document.textLength < startOffset) {
            super.handleInsert(context)
            return
        }

        super.handleInsert(context)

        val fullLookup = "@$lookupStr"
        val currentPosition = context.editor.caretModel.logicalPosition

        val startOfLine = context.editor.logicalPositionToOffset(LogicalPosition(currentPosition.line, 0))
        // Text between the line start and the caret, minus the typed directive, is what precedes
        // the directive on its line.
        var lineText = if (startOffset > startOfLine) context.document.getText(TextRange(startOfLine, startOffset)) else ""
        lineText = lineText.removeSuffix(fullLookup)

        if (fullLookup != firstLine) {
            // Removes fullLookup.length characters before the caret; startOffset then ends up
            // after firstLine so the next lines follow it.
            context.document.replaceString(startOffset - fullLookup.length, startOffset, "")
            startOffset -= fullLookup.length

            context.document.insertString(startOffset, firstLine)
            startOffset += firstLine.length
        }

        // An empty prefix counts too. With four spaces before @if, IfElseEndLookup adds an
        // eight-space line, @else at four spaces, another eight-space line and @endif at four
        // spaces.
        if (lineText.all { it.isWhitespace() }) {
            // A tab anywhere in the prefix makes the added indent a tab, otherwise four spaces.
            val indent = when (lineText.contains("\t")) {
                true -> "\t"
                false -> "    "
            }

            // Different from below:
            // - add indent
            // - include indent into specified middle part
            context.document.insertString(startOffset, nextLines.joinToString("") { "\n$lineText$indent${it.first}\n$lineText${it.second}" })

            moveCaretAfterInsert(context)
        } else {
            // We're in the middle of the line - do not insert any indent
            context.document.insertString(startOffset, nextLines.joinToString("") { "\n${it.first}\n${it.second}" })

            moveCaretAfterInsert(context)

            val file = context.file.viewProvider.getPsi(BladeLanguage.INSTANCE) ?: return
            // One before the start of the third line below the caret's line, i.e. the end of the
            // line two below it, which covers one inserted pair.
            val endOffset = context.editor.logicalPositionToOffset(LogicalPosition(currentPosition.line + 3, 0)) - 1
            val manager = PsiDocumentManager.getInstance(context.project)
            manager.performWhenAllCommitted {
                runWriteCommand(context.project, "Reformat") {
                    CodeStyleManager.getInstance(context.project).reformatRange(file, startOfLine, endOffset, true)
                }
            }
        }
    }

    protected open fun moveCaretAfterInsert(context: InsertionContext) {
        if (moveToTheSecondLine) {
            // Move to the next line, four columns further to pass its indent
            context.editor.caretModel.moveCaretRelatively(4, 1, false, false, true)
        } else {
            // Moves firstLine.length - 1 columns, e.g. 4 for @if(), the index of its closing
            // parenthesis.
            context.editor.caretModel.moveCaretRelatively(firstLine.length - 1, 0, false, false, true)
        }
    }
}
