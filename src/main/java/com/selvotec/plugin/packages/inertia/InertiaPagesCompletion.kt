/*
 * Supplies Inertia page names as completion items and resolves a typed page name to its page files
 * for navigation. Both paths do nothing unless the project's InertiaPackage service exists and
 * reports itself enabled. The companion condition defines the PHP call positions where these
 * strings are recognised.
 */
package com.selvotec.plugin.packages.inertia

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.routing.RoutesCompletion
import icons.LaravelIcons

class InertiaPagesCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Every known page becomes one lookup with the Laravel icon, and no filtering happens
        // here.
        context.project.getService(InertiaPackage::class.java)?.takeIf { it.enabled() }?.let { inertiaPackage ->
            inertiaPackage.pages.allPages.forEach { set.addElement(SimpleLookup(it, LaravelIcons.laravel)) }
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // Returns null when the package is unavailable; page files that PsiManager cannot turn
        // into PSI files are dropped from the targets.
        return context.project.getService(InertiaPackage::class.java)?.takeIf { it.enabled() }?.let { inertiaPackage ->
            inertiaPackage.pages.getPageFiles(target.contents).mapNotNull {
                PsiManager.getInstance(context.project).findFile(it)
            }
        }
    }

    companion object {
        /**
         * A string qualifies when it matches any of the four call shapes below. Argument positions
         * count from one, so for Route::inertia the page name is position 2, after the URI. Render
         * and component calls also need a matching class, either written as Inertia or resolved to
         * the listed class names.
         */
        val parameterCondition: MethodCondition = conditionAny(
            // Inertia::render('some-page')
            conditionAll(
                methodParameterCondition(1, "render"),
                conditionAny(
                    StaticClassNameCondition("Inertia"),
                    ResolvedClassFqnCondition("\\Inertia\\ResponseFactory"),
                )
            ),
            // inertia('some-page')
            functionParameterCondition(1, "inertia"),
            // $page->component('some-page')
            conditionAll(
                methodParameterCondition(1, "component"),
                ResolvedClassFqnCondition("\\Inertia\\Testing\\Concerns\\PageObject"),
            ),
            // Route::inertia($uri, 'some-page')
            conditionAll(
                methodParameterCondition(2, "inertia"),
                RoutesCompletion.routeFacadeCondition,
            )
        )
    }
}
