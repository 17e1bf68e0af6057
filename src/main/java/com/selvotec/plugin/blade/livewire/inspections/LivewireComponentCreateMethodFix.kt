/*
 * Adds an empty public void method with the given name to the Livewire component class behind the
 * Blade file that holds the flagged attribute value, then opens an editor with the caret inside
 * the new body. Classes in injected PHP get hand-built text spliced into the host document, with
 * indentation taken from code style and the closing brace's line. Other classes get a PSI method
 * that is inserted, committed and reformatted. Both paths convert injected offsets to host offsets
 * before opening the editor through openEditorAtOffset.
 */
package com.selvotec.plugin.blade.livewire.inspections

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.xml.XmlAttributeValue
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.bladeX.getBladeFileForInjectedElement
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.generation.helpers.commitAndReformat
import com.selvotec.plugin.packages.getPackageIfEnabled

class LivewireComponentCreateMethodFix(
    private val methodName: String,
) : PhpQuickFixBase() {
    override fun getName(): String = "Create method '$methodName' on component class"

    override fun getFamilyName(): String = "Create Livewire component method"

    override fun applyFix(
        project: Project,
        descriptor: ProblemDescriptor,
    ) {
        val livewireSettings = project.getPackageIfEnabled(LivewireSettings::class.java) ?: return
        // The fix only acts when the problem element is an attribute value; any other element ends
        // it silently.
        val attributeValue = descriptor.psiElement as? XmlAttributeValue ?: return
        val bladeFile = getBladeFileForInjectedElement(attributeValue) ?: return
        val phpClass = livewireSettings.components.findComponentClassFromFile(bladeFile) ?: return

        val injectedLanguageManager = InjectedLanguageManager.getInstance(project)
        val psiDocumentManager = PsiDocumentManager.getInstance(project)

        if (injectedLanguageManager.getInjectionHost(phpClass) != null) {
            // The class lives in injected PHP, so the method text is written into the host document
            val hostFile = injectedLanguageManager.getTopLevelFile(phpClass)
            val hostDocument = psiDocumentManager.getDocument(hostFile) ?: return
            val caretHostOffset =
                insertMethodIntoHostDocument(phpClass, injectedLanguageManager, hostDocument) ?: return
            // The raw document edit must be committed so PSI matches the new text before the
            // editor opens.
            psiDocumentManager.commitAllDocuments()
            val hostVirtualFile = hostFile.virtualFile ?: return
            openEditorAtOffset(project, hostVirtualFile, caretHostOffset)
        } else {
            val newMethod = PhpPsiElementFactory.createMethod(project, "public function $methodName(): void {\n\n    }")
            // The PSI path leaves layout to commitAndReformat, so the body text here need not
            // match project indentation.
            val insertSpot = PhpCodeEditUtil.insertClassMember(phpClass, newMethod)
            val method =
                commitAndReformat(project, phpClass.containingFile, insertSpot)
                    as? Method ?: return
            navigateIntoMethodBody(project, injectedLanguageManager, method)
        }
    }

    /**
     * Takes the class's last child as the closing brace and walks back over whitespace to the last
     * real content. It replaces the whole gap between that content and the brace with the method
     * text and returns the host caret offset. With no class indent and a four-space step, the text
     * is "\n\n    public function foo(): void {\n        \n    }\n". The caret lands after "{",
     * the newline and the eight-space body indent.
     */
    private fun insertMethodIntoHostDocument(
        phpClass: PhpClass,
        injectedLanguageManager: InjectedLanguageManager,
        document: Document,
    ): Int? {
        val closeBrace = phpClass.lastChild ?: return null
        var lastContent = closeBrace.prevSibling ?: return null
        while (lastContent is PsiWhiteSpace) {
            lastContent = lastContent.prevSibling ?: return null
        }
        val anchorHostOffset =
            injectedLanguageManager.injectedToHost(phpClass, lastContent.textRange.endOffset)
        val braceHostOffset =
            injectedLanguageManager.injectedToHost(phpClass, closeBrace.textRange.startOffset)

        val indentStep = indentString(phpClass.containingFile)
        val classIndent = lineIndent(document, braceHostOffset)
        val memberIndent = classIndent + indentStep
        val bodyIndent = memberIndent + indentStep
        // An empty class ends in its own opening brace, so one newline is used instead of two to
        // avoid a blank line after the brace.
        val tightlyOpened = lastContent.textLength == 1 && lastContent.text == "{"
        val methodText =
            (if (tightlyOpened) "\n" else "\n\n") +
                memberIndent + "public function $methodName(): void {\n" +
                bodyIndent + "\n" +
                memberIndent + "}\n" +
                classIndent

        // The old whitespace before the brace is dropped, which is why the text ends with a
        // newline and the class indent to put the brace back on its own line.
        document.replaceString(anchorHostOffset, braceHostOffset, methodText)
        return anchorHostOffset + methodText.indexOf('{') + 2 + bodyIndent.length
    }

    private fun lineIndent(
        document: Document,
        offset: Int,
    ): String {
        // Collects leading spaces and tabs up to the offset; for "    }" at the brace this is four
        // spaces, and for "  foo }" it stops at "foo", giving two spaces.
        val lineStart = document.getLineStartOffset(document.getLineNumber(offset))
        return document.getText(TextRange(lineStart, offset)).takeWhile { it == ' ' || it == '\t' }
    }

    private fun indentString(file: PsiFile): String {
        val indentOptions = CodeStyle.getIndentOptions(file)
        // A setting of 4 spaces gives "    "; tab mode gives a single tab whatever the size.
        return if (indentOptions.USE_TAB_CHARACTER) "\t" else " ".repeat(indentOptions.INDENT_SIZE)
    }

    private fun navigateIntoMethodBody(
        project: Project,
        injectedLanguageManager: InjectedLanguageManager,
        method: Method,
    ) {
        // The first GroupStatement child is treated as the body; a method without one gets no
        // navigation.
        val body = method.children.filterIsInstance<GroupStatement>().firstOrNull() ?: return
        val virtualFile = injectedLanguageManager.getTopLevelFile(method).virtualFile ?: return
        val hostBodyStart =
            injectedLanguageManager.injectedToHost(method, body.textRange.startOffset)
        val hostBodyEnd = injectedLanguageManager.injectedToHost(method, body.textRange.endOffset)
        val targetEditor = openEditorAtOffset(project, virtualFile, hostBodyStart) ?: return
        val caretModel = targetEditor.caretModel
        val document = targetEditor.document
        caretModel.moveToOffset(bodyCaretOffset(document, hostBodyStart, hostBodyEnd))
    }

    /**
     * A body on one line, such as "{}", puts the caret just after "{". Otherwise the caret goes to
     * the end of the line after the brace, capped at bodyEnd - 1. For "{\n}" that cap puts it just
     * before "}".
     */
    private fun bodyCaretOffset(
        document: Document,
        bodyStart: Int,
        bodyEnd: Int,
    ): Int {
        val nextLine = document.getLineNumber(bodyStart) + 1
        if (nextLine > document.getLineNumber(bodyEnd - 1)) return bodyStart + 1
        return minOf(document.getLineEndOffset(nextLine), bodyEnd - 1)
    }

    /**
     * Opens and focuses the editor at the offset; the nullable result lets navigateIntoMethodBody
     * stop when no text editor opens.
     */
    private fun openEditorAtOffset(
        project: Project,
        virtualFile: VirtualFile,
        offset: Int,
    ) = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, virtualFile, offset), true)

    override fun generatePreview(
        project: Project,
        previewDescriptor: ProblemDescriptor,
    ) = IntentionPreviewInfo.Html("Creates method <code>$methodName()</code> on the Livewire component class.")
}
