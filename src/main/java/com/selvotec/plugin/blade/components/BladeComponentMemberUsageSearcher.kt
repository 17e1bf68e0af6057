/*
 * Finds usages of a public field or method of a Blade component class inside the views that render
 * it. It collects the declaring class and all its subclasses from the PHP index, gathers every
 * view the Blade component manager maps to any of them, and scans each view's PHP content. In that
 * content it looks for variables with the member's name and for `$this` references of the matching
 * kind. Each hit is passed to the processor as a usage, and all PSI and index access happens
 * inside one synchronous read action.
 */
package com.selvotec.plugin.blade.components

import com.intellij.find.findUsages.CustomUsageSearcher
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.util.Processor
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpNamedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.runReadActionSync
import com.selvotec.plugin.extension.settings.laravelSettings

class BladeComponentMemberUsageSearcher : CustomUsageSearcher() {

    /**
     * Any other kind of element is ignored before a read action is started.
     */
    override fun processElementUsages(element: PsiElement, processor: Processor<in Usage>, options: FindUsagesOptions) {
        // Bail early — only handle the cases we care about
        if (element !is Field && element !is Method) return

        // Each return@runReadActionSync ends the whole search without reporting anything.
        runReadActionSync {
            val settings = element.laravelSettings() ?: return@runReadActionSync
            val manager = settings.bladeComponentManager ?: return@runReadActionSync

            // The component is the class that declares the member, so an inherited member is
            // searched from its base class.
            val componentClass = when (element) {
                is Field -> element.containingClass ?: return@runReadActionSync
                is Method -> element.containingClass ?: return@runReadActionSync
                else -> return@runReadActionSync
            }

            if (!componentClass.isBladeComponent) return@runReadActionSync

            // The cast holds because only Field and Method reach this point.
            val memberName = (element as PhpNamedElement).name

            // Only process public fields/methods — private ones can't be
            // accessed in templates anyway
            if (!isVariableAccessibleInView(element, memberName)) return@runReadActionSync

            // Subclasses are included so that views bound to them are searched too. For example, a
            // field on a base class Card is also looked up in the views of every class that
            // extends Card.
            val allClasses = listOf(componentClass) +
                settings.phpIndex.getAllSubPhpClasses(componentClass.fqn)

            // distinct() keeps a view shared by several classes from being scanned and reported
            // twice.
            val views = allClasses.flatMap { manager.getViewsForPhpClass(it) }.distinct()

            for (viewFile in views) {
                val referencingFiles = findComponentVariableUsagesInView(viewFile, element, memberName)
                for (el in referencingFiles) {
                    processor.process(UsageInfo2UsageAdapter(UsageInfo(el)))
                }
            }
        }
    }

    private fun isVariableAccessibleInView(element: PsiElement, memberName: String): Boolean {
        // These are the same exclusions the goto handler applies: no double-underscore names,
        // public visibility only, and no method listed in ignoredMethods.
        if (memberName.startsWith("__")) return false
        return when (element) {
            is Field -> element.modifier.isPublic
            is Method -> element.modifier.isPublic &&
                memberName !in Laravel7BladeComponentManager.ignoredMethods
            else -> false
        }
    }

    private fun findComponentVariableUsagesInView(
        viewFile: PsiFile,
        element: PsiElement,
        memberName: String
    ): List<PsiElement> {
        val usages = mutableListOf<PsiElement>()

        // A view that is already a PhpFile is scanned directly. Otherwise, its PHP files from
        // getAllPhpFiles are scanned, but only when BladeSettings exists for the project.
        if (viewFile is PhpFile) {
            collectComponentVariableUsages(viewFile, element, memberName, usages)
        } else {
            BladeSettings.getInstance(viewFile.project)?.let {
                viewFile.getAllPhpFiles().forEach { f ->
                    collectComponentVariableUsages(f, element, memberName, usages)
                }
            }
        }

        return usages
    }

    /**
     * Matching is by name only, so any `$title` in the view is reported whether the member is a
     * field or a method title().
     */
    private fun collectComponentVariableUsages(
        phpFile: PhpFile,
        element: PsiElement,
        memberName: String,
        result: MutableList<PsiElement>
    ) {
        // Find variable usages like $timestamp in the Blade file
        PsiTreeUtil.collectElementsOfType(phpFile, Variable::class.java)
            .filter { it.name == memberName }
            .also { result.addAll(it) }

        when (element) {
            is Field -> {
                // Fields add `$this->name` property accesses with the same name.
                PsiTreeUtil.collectElementsOfType(phpFile, FieldReference::class.java)
                    .filter { it.name == memberName && PhpLangUtil.isThisReference(it.classReference) }
                    .also { result.addAll(it) }
            }
            is Method -> {
                // Methods add `$this->name()` calls with the same name.
                PsiTreeUtil.collectElementsOfType(phpFile, MethodReference::class.java)
                    .filter { it.name == memberName && PhpLangUtil.isThisReference(it.classReference) }
                    .also { result.addAll(it) }
            }
        }
    }
}
