/*
 * Offers an editor intention that, when the caret is on a class reference listed in the project's
 * facade alias map and that reference sits inside a method, rewrites it to the mapped facade
 * class. Both isAvailable and invoke find the reference through getFacadeAliasElement and look its
 * FQN up in the facades alias map. invoke imports the facade class, builds one replacement
 * ClassReference and swaps it in for every reference in the enclosing method that has the alias
 * FQN, not only the one under the caret.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter
import icons.LaravelIcons
import javax.swing.Icon

class ConvertRootFacadeCallIntention : IntentionAction, HighPriorityAction, Iconable {
    override fun getText(): String = "Convert Facade alias to Facade call"

    override fun getFamilyName(): String = "Convert Facade alias to Facade call"

    override fun getIcon(@Iconable.IconFlags flags: Int): Icon = LaravelIcons.laravel

    /**
     * True makes the IDE run invoke inside a write action, which the PSI replace calls need.
     */
    override fun startInWriteAction(): Boolean = true

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        val settings = project.laravelSettings() ?: return false

        val facadeAlias = getFacadeAliasElement(editor, file) ?: return false

        // The method check matches invoke, which only rewrites references inside the enclosing
        // method, so a reference outside any method is not offered.
        return settings.facades.aliases[facadeAlias.fqn] != null &&
            PsiTreeUtil.getParentOfType(facadeAlias, Method::class.java) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val facadeAlias = getFacadeAliasElement(editor, file) ?: return

        val facadeFqn = LaravelIdeaSettings
            .getInstance(project).facades.aliases[facadeAlias.fqn] ?: return

        val method = PsiTreeUtil.getParentOfType(facadeAlias, Method::class.java) ?: return

        // The import is added in the context of the enclosing method, and the returned name is
        // what the new reference is built from.
        val classFqn = UseClassInserter(method)
            .insertFqn(facadeFqn.toFqn())

        val classReference = PhpPsiElementFactory
            .createClassReference(project, classFqn)

        // Matching is by FQN, so references to other aliases in the same method stay as they are.
        PsiTreeUtil.collectElementsOfType(method, ClassReference::class.java)
            .filter { it.fqn == facadeAlias.fqn }
            .forEach { it.replace(classReference) }
    }

    private fun getFacadeAliasElement(
        editor: Editor?,
        file: PsiFile?
    ): ClassReference? {
        if (editor == null || file == null) return null

        val psiElement = file.findElementAt(editor.caretModel.offset)

        // With the caret on `Alias::call()`, the parent is the MethodReference and its child
        // ClassReference is used; with the caret on a bare class token, the parent itself is
        // returned.
        return when (val elParent = psiElement?.parent) {
            is MethodReference -> PsiTreeUtil.getChildOfType(elParent, ClassReference::class.java)
            is ClassReference -> elParent
            else -> null
        }
    }
}
