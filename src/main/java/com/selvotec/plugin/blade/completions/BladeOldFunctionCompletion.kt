/*
 * Suggests, for a string literal in PHP injected into a Blade directive, the name attribute of the
 * HTML tag that holds that directive. It starts from the literal's Blade injection host and takes
 * where the PHP range starts. It then finds the directive just before that point in the Blade HTML
 * tree and steps back past the directive name to the enclosing tag. That tag's name, or else its
 * parent's, is offered in dot notation.
 */
package com.selvotec.plugin.blade.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.blade.html.BladeHTMLLanguage
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class BladeOldFunctionCompletion : StringCompletion {

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val injectedLanguageManager = InjectedLanguageManager.getInstance(context.project)
        val literal = target.element
        val host = injectedLanguageManager.getInjectionHost(literal) as? BladePsiLanguageInjectionHost ?: return

        val bladeXml = host.containingFile?.viewProvider?.getPsi(BladeHTMLLanguage.INSTANCE) ?: return
        val phpFile = literal.containingFile as? PhpFile ?: return
        val htmlOffset = injectedLanguageManager.getInjectedPsiFiles(host)?.find { it.first == phpFile }?.second?.startOffset ?: return

        // Guards the search one character before the injection start.
        if (htmlOffset < 1) return
        val directive = PsiTreeUtil.getParentOfType(bladeXml.findElementAt(htmlOffset - 1) ?: return, BladePsiDirective::class.java) ?: return
        val directiveText = directive.name ?: return
        // Keeps the next probe non-negative: an injection at 20 with a 5-character name probes
        // offset 13.
        if (htmlOffset - directiveText.length < 2) return

        val firstTag = PsiTreeUtil.getParentOfType(bladeXml.findElementAt(htmlOffset - directiveText.length - 2) ?: return, XmlTag::class.java) ?: return

        // The return statements inside run leave complete itself, so nothing is added when neither
        // tag has a usable name.
        set.addElement(getCompletion(firstTag) ?: run {
            val secondTag = firstTag.parentTag ?: return
            getCompletion(secondTag) ?: return
        })
    }

    private fun getCompletion(tag: XmlTag): LookupElement? {
        val nameField = tag.getAttribute("name")?.value ?: return null

        // Names containing '{' give no suggestion.
        if (nameField.contains('{')) return null

        return SimpleLookup(nameField.convertInputName(), LaravelIcons.blade)
    }
}
