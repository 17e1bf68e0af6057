/*
 * Registers the three debug postfix templates (dd, dump and ray) with the platform. It adds no
 * work before or after expansion and hands the copied file back unchanged.
 */
package com.selvotec.plugin.extension.templates

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class LaravelIdeaPostfixTemplateProvider : PostfixTemplateProvider {
    /**
     * Each call builds a new set of new template instances.
     */
    override fun getTemplates(): MutableSet<PostfixTemplate> =
        mutableSetOf<PostfixTemplate>(DdPostfixTemplate(), DumpPostfixTemplate(), RayPostfixTemplate())

    /**
     * A dot is the only character that separates the expression from the template key typed after
     * it.
     */
    override fun isTerminalSymbol(currentChar: Char): Boolean {
        return currentChar == '.'
    }

    override fun preExpand(file: PsiFile, editor: Editor) {
    }

    override fun afterExpand(file: PsiFile, editor: Editor) {
    }

    override fun preCheck(copyFile: PsiFile, realEditor: Editor, currentOffset: Int): PsiFile {
        return copyFile
    }

}
