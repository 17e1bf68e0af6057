/*
 * Completes and navigates Blade section names inside Blade injected code. Both methods map the
 * target to its Blade injection host and find the host file's @extends parent. They then read
 * @section and @yield parameters from that parent and its ancestors, so sections defined in the
 * current file itself are not offered.
 */
package com.selvotec.plugin.blade.sections

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiElement
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost
import com.selvotec.plugin.blade.findAllChildSections
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class BladeSectionCompletion: StringCompletion {

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val host = InjectedLanguageManager.getInstance(context.project).getInjectionHost(target.element)
        // Outside a Blade injection host there is no template to search, so there are no targets.
        if (host !is BladePsiLanguageInjectionHost) return null
        val psi = host.containingFile
        val parent = findExtendsParent(psi) ?: return null
        val sourceName = target.contents
        val parents = collectBladeDirectiveStringParameters(parent, 10, sectionTypes)
            .filter { (_, value) -> value == sourceName }
            .map { (directive) -> directive }
        // Targets are the ancestors' matching directives, followed by child sections with the same
        // name found from the host.
        return parents + findAllChildSections(sourceName, host)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val host = InjectedLanguageManager.getInstance(context.project).getInjectionHost(target.element)
        if (host !is BladePsiLanguageInjectionHost) return
        val psi = host.containingFile
        // A template without a resolvable @extends gets no suggestions.
        val parent = findExtendsParent(psi) ?: return
        for ((_, name) in collectBladeDirectiveStringParameters(parent, 10, sectionTypes)) {
            set.addElement(SimpleLookup(name, LaravelIcons.blade))
        }
    }
}
