/*
 * Inserts new entries into PHP array literals, adding separating commas and line breaks around the
 * inserted value. The instance path, insertArrayValue, optionally runs insertValueToArrayCreation,
 * which edits the PSI tree around a caller-supplied element. It then hands the containing PHP file
 * to commitAndReformat. The companion's insertStringToArray instead works on editor text at the
 * caret: it decides the leading space, comma and line breaks, inserts the text, then commits the
 * document and reformats the enclosing array. Failures raise ArrayKeyInsertionFailed with a title.
 */
package com.selvotec.plugin.generation.helpers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

/**
 * errorTitle becomes the title of every failure raised by the instance methods.
 * skipNewlineCreation turns off both newline insertions in insertValueToArrayCreation.
 */
class ArrayValueInsertHelper(
    private val errorTitle: String,
    private val project: Project,
    private val skipNewlineCreation: Boolean = false,
) {
    fun insertArrayValue(
        array: ArrayCreationExpression,
        createAction: (ArrayCreationExpression) -> Unit,
        checkArray: (ArrayCreationExpression) -> Boolean = {_ -> true},
    ) {
        // When checkArray rejects the array nothing is inserted, but the file still goes through
        // commitAndReformat below.
        if (checkArray(array)) {
            insertValueToArrayCreation(array, project, createAction)
        }

        // A containing file that is not a PHP file throws instead of reaching the commit step.
        val file = array.containingFile as? PhpFile ?: throw ArrayKeyInsertionFailed("Could not find a file", errorTitle)
        commitAndReformat(project, file, array)
    }

    fun insertValueToArrayCreation(arrayCreation: ArrayCreationExpression, project: Project, creation: (ArrayCreationExpression) -> Unit) {
        // lastChild is treated as the closing bracket, so this is the node just before it, such as
        // whitespace or the final value.
        val lastElement = arrayCreation.lastChild.prevSibling
        // A leading newline is added only when the node before the bracket is not already
        // whitespace.
        val whitespaceNeeded = lastElement !is PsiWhiteSpace && !skipNewlineCreation
        // Non-null when the last existing value has no comma after it. That value then gets the
        // comma; otherwise a trailing comma is placed after the new value further down.
        val commaNeededElement = findPrevCommaNeededElement(lastElement)

        // insert comma if needed
        if (commaNeededElement != null) {
            val newComma = createComma(project) ?: throw ArrayKeyInsertionFailed.somethingWentWrong(errorTitle)
            arrayCreation.addAfter(newComma, commaNeededElement)
        }


        // insert whitespace
        if (whitespaceNeeded && !insertWhitespace(project, arrayCreation)) {
            throw ArrayKeyInsertionFailed.somethingWentWrong(errorTitle)
        }

        // insert the new value
        creation(arrayCreation)

        // Existing entries already end in a comma, or there are none. The new value therefore gets
        // a comma placed just before the closing bracket.
        if (commaNeededElement == null) {
            val newComma = createComma(project) ?: throw ArrayKeyInsertionFailed.somethingWentWrong(errorTitle)
            arrayCreation.addBefore(newComma, arrayCreation.lastChild)
        }

        // A closing newline goes before the bracket unless newline creation is skipped.
        if (!skipNewlineCreation && !insertWhitespace(project, arrayCreation)) {
            throw ArrayKeyInsertionFailed.somethingWentWrong(errorTitle)
        }
    }

    private fun insertWhitespace(project: Project, arrayCreation: ArrayCreationExpression): Boolean {
        val newLine = PhpPsiElementFactory.createNewLine(project) ?: return false
        arrayCreation.addBefore(newLine, arrayCreation.lastChild)
        return true
    }

    /**
     * Result of doWeNeedToPutComma. PROBABLY means the next token closes the array, so the caller
     * decides from the array's layout.
     */
    private enum class NeedComma {
        NO,
        YES,
        PROBABLY
    }

    private class ArrayKeyInsertionFailed(
        override val userMessage: String,
        override val title: String = ""
    ) : ExceptionWithTitleAndUserMessage("Could not generate the code: $userMessage") {
        companion object {
            fun somethingWentWrong(title: String = "") = ArrayKeyInsertionFailed("Something went wrong", title)
        }
    }

    companion object {
        private fun createComma(project: Project) = PhpPsiElementFactory
            .createFromText(project, LeafPsiElement::class.java, ",")

        /**
         * Walks back over whitespace, comments and "]" tokens to the previous meaningful node and
         * returns it as needing a comma. Returns null when that node is already a comma, an
         * opening "[" or "(", or when nothing is found.
         */
        private fun findPrevCommaNeededElement(lastElement: PsiElement?): PsiElement? {
            var current = lastElement
            while (current is PsiWhiteSpace || current is PsiComment || current?.text == "]") {
                current = current?.prevSibling
            }

            if (current is LeafPsiElement && current.text == "," || current?.text == "[" || current?.text == "(") {
                return null
            }

            return current
        }

        /**
         * Looks forward from lastElement past whitespace and comments. A following comma gives NO,
         * a closing "]" or ")" gives PROBABLY, and any other token, or running out of siblings,
         * gives YES.
         */
        private fun doWeNeedToPutComma(codeToInsert: String, lastElement: PsiElement?): NeedComma {

            //todo: add check for non-leading commas
            if (codeToInsert.trimEnd().endsWith(",")) {
                return NeedComma.NO
            }

            var current = lastElement
            while (current is PsiWhiteSpace || current is PsiComment) {
                current = current.nextSibling
            }

            val text = current?.text
            if (current is LeafPsiElement && text == ",") return NeedComma.NO

            if (text != "]" && text != ")") {
                return NeedComma.YES
            }

            return NeedComma.PROBABLY
        }

        fun insertStringToArray(editor: Editor, psiFile: PsiFile, codeToInsert: String) {
            if (codeToInsert.isEmpty()) return

            val multiLine = codeToInsert.contains('\n')

            val project = psiFile.project
            var offset = editor.caretModel.offset

            var leftSpace = ""
            // Adds one space unless the previous character is whitespace or an opening bracket; a
            // caret right after "1," yields " 2". Offsets 0 and 1 never get the space.
            if (offset > 1) {
                val prevSymbol = editor.document.text[offset - 1]
                if (!prevSymbol.isWhitespace() && prevSymbol != '[' && prevSymbol != '(') {
                    leftSpace = " "
                }
            }

            // Returns silently when the caret is not inside an array literal.
            val element = psiFile.findElementAt(offset) ?: return
            val arrayCreation = PsiTreeUtil
                .getParentOfType(element, ArrayCreationExpression::class.java) ?: return

            val commaNeededElement = findPrevCommaNeededElement(element.prevSibling)
            val arrayContainsNewLines = arrayCreation.textContains('\n')

            val newArrayWillBeMultiline = arrayContainsNewLines || multiLine
            val comma = doWeNeedToPutComma(codeToInsert, element)
            val suffix = when (comma) {
                NeedComma.YES -> ","
                NeedComma.NO -> ""
                // Before a closing token, a trailing comma is added only when the array will be
                // multiline and no comma is being put after the previous element.
                NeedComma.PROBABLY -> if (commaNeededElement == null && newArrayWillBeMultiline) "," else ""
            }

            if (commaNeededElement != null) {
                val newComma = createComma(project) ?: throw ArrayKeyInsertionFailed.somethingWentWrong()
                arrayCreation.addAfter(newComma, commaNeededElement)
                // Syncs the PSI edit into the document before the raw text insert, and moves the
                // offset past the added comma.
                PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
                offset += 1
            }

            // A multiline snippet entering a single-line array is wrapped in newlines on both
            // sides.
            val nextLine = if (multiLine && !arrayContainsNewLines) "\n" else ""
            editor.document.insertString(offset, "$nextLine$leftSpace$codeToInsert$suffix$nextLine")

            // Committing lets the new PSI be found at the insert offset, so only the enclosing
            // array is reformatted.
            PsiDocumentManager.getInstance(project).commitDocument(editor.document)

            val newElement = psiFile.findElementAt(offset) ?: return
            val newArrayCreation = PsiTreeUtil
                .getParentOfType(newElement, ArrayCreationExpression::class.java) ?: return

            CodeStyleManager.getInstance(project).reformat(newArrayCreation)
        }
    }
}
