/*
 * Completes and resolves Envoy server names. getAllServers finds the Blade file that hosts the
 * injected PHP, scans every PHP file it yields for servers() calls on TaskContainer, and collects
 * the string keys of the first argument's array literal. complete suggests those names, and
 * getGotoTargets maps a typed name to its key element.
 */
package com.selvotec.plugin.packages.envoy

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.helpers.getStringKeys
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

class EnvoyServerNameCompletion(private val duplicateFinder: DuplicateFinder) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Any names returned by the duplicate finder for this target are removed before
        // suggesting.
        getAllServers(target.element)
            .keys
            .minus(duplicateFinder.findDuplicates(target))
            .forEach {
                set.addElement(SimpleLookup(it, LaravelIcons.laravel))
            }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // Looks up the typed text. The result is null when no server has that name or its key
        // element is null; for @servers(['web' => ...]) with 'web' typed, it returns the 'web' key
        // element.
        return getAllServers(target.element)[target.contents]?.let {
            listOf(it)
        }
    }

    /**
     * Returns an empty map when the element has no injection host, that is, when it is not inside
     * injected PHP.
     */
    private fun getAllServers(element: PsiElement): Map<String, PsiElement?> {
        InjectedLanguageManager.getInstance(element.project).getInjectionHost(element.containingFile)?.containingFile?.let { bladeFile ->
            return bladeFile.getAllPhpFiles()
                .flatMap { phpFile ->
                    PsiTreeUtil.collectElements(phpFile) {
                        // Matches only when the receiver's type set contains the TaskContainer
                        // class name. Only a literal array as parameter 0 contributes keys, and
                        // associate keeps the last element for a repeated key.
                        it is MethodReference && it.name == "servers" && (it.classReference as? PhpTypedElement)?.type?.types?.contains("\\Laravel\\Envoy\\TaskContainer") == true
                    }.flatMap { method ->
                        ((method as MethodReference).getParameter(0) as? ArrayCreationExpression)?.getStringKeys() ?: emptyList()
                    }
                }
                .associate { it.key to it.element }
        }

        return emptyMap()
    }
}
