/*
 * Resolves a variable written in a Blade view to the PHP member that supplies its value, for
 * go-to-declaration. The element under the caret must have a Variable parent that is not `$this`.
 * The Blade file that contains it is then passed to two resolvers in turn: first the Blade
 * component class mapped to that view, and only if that finds nothing, the Livewire component
 * class for the view. Each resolver tries properties before methods, and the first match becomes
 * the single navigation target.
 */
package com.selvotec.plugin.blade.components

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.phpCompletions.getContainingBladeFile
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.packages.getPackageIfEnabled

class BladeComponentMemberGotoDeclarationHandler : GotoDeclarationHandler {

    override fun getGotoDeclarationTargets(
        sourceElement: PsiElement?,
        offset: Int,
        editor: Editor?
    ): Array<PsiElement>? {
        // A null result means this handler offers no target for the position.
        sourceElement ?: return null
        // Without Laravel settings for the element, neither the Blade nor the Livewire lookup can
        // run.
        val settings = sourceElement.laravelSettings() ?: return null

        // Cursor is directly on a Variable (e.g. $title, $heading)
        (sourceElement.parent as? Variable)?.let { variable ->
            if (PhpLangUtil.isThisReference(variable)) return null

            val name = variable.name
            // A blank name cannot match any member, so the lookup stops before touching the
            // component classes.
            if (name.isBlank()) return null

            val view = getContainingBladeFile(variable) ?: return null

            // Blade takes precedence: if both resolvers could match `$title`, only the Blade class
            // member is returned and Livewire is never asked.
            val target = resolveBladeElement(settings, view, name)
                ?: resolveLivewireElement(settings, view, name)
                ?: return null

            return arrayOf(target)
        }

        // Elements whose parent is not a Variable end here.
        return null
    }

    private fun resolveBladeElement(
        settings: LaravelIdeaSettings,
        view: PsiFile,
        name: String
    ): PsiElement? {
        // Blade component lookup
        val bladeComponentManager = settings.bladeComponentManager ?: return null
        // The view must map to a class, and that class must also count as a Blade component, or
        // the Blade lookup gives up.
        val phpClass = bladeComponentManager.getPhpClassForView(view) ?: return null
        if (!phpClass.isBladeComponent) return null
        // A public field wins over a public method of the same name.
        return phpClass.findExposedField(name)
            ?: phpClass.findExposedBladeMethod(name)
    }

    private fun resolveLivewireElement(
        settings: LaravelIdeaSettings,
        view: PsiFile,
        name: String
    ): PsiElement? {
        // Livewire component lookup
        val livewire = settings.getPackageIfEnabled(LivewireSettings::class.java) ?: return null
        val componentClass = livewire.components.findComponentClassFromFile(view) ?: return null
        // A class found from the file still has to pass isComponentClass before its members are
        // searched.
        if (!livewire.isComponentClass(componentClass)) return null
        // Lookup order is public non-static property, then a computed method, then a key of the
        // array returned by with().
        return componentClass.findExposedLivewireField(name)
            ?: componentClass.findExposedLivewireMethod(name, livewire)
            ?: componentClass.findLivewireWithMethodParam(name)
    }

    private fun PhpClass.findExposedField(name: String): PsiElement? {
        // Names starting with a double underscore are never resolved.
        if (name.startsWith("__")) return null
        return findFieldByName(name, false)
            ?.takeIf { it.modifier.isPublic }
    }

    private fun PhpClass.findExposedBladeMethod(name: String): PsiElement? {
        if (name.startsWith("__")) return null
        // Methods listed in ignoredMethods are skipped even when public.
        if (name in Laravel7BladeComponentManager.ignoredMethods) return null
        return findMethodByName(name)
            ?.takeIf { it.modifier.isPublic }
    }

    private fun PhpClass.findExposedLivewireField(name: String): PsiElement? {
        if (name.startsWith("__")) return null
        return findFieldByName(name, false)
            ?.takeIf { it.modifier.isPublic && !it.modifier.isStatic }
    }

    private fun PhpClass.findExposedLivewireMethod(name: String, livewire: LivewireSettings): PsiElement? {
        if (name.startsWith("__")) return null
        val method = findMethodByName(name) ?: return null
        // Public visibility alone is not enough here; only methods that isComputedMethod accepts
        // resolve.
        if (!livewire.components.isComputedMethod(method)) return null
        return method
    }

    private fun PhpClass.findLivewireWithMethodParam(name: String): PsiElement? {
        val withMethod = findMethodByName("with") ?: return null
        val returnArray = withMethod.getRecursiveFirstReturningArrayExpression() ?: return null
        // The target is the array entry itself, e.g. with `return ['count' => 5];` in with(),
        // `$count` resolves to the `'count' => 5` element, and keys without a string value never
        // match.
        return returnArray.hashElements.firstOrNull { hash -> hash.key.getStringValue()?.value == name }
    }
}
