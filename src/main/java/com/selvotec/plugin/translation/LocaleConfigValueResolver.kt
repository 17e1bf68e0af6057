/*
 * Only env() calls are handled here. Every other element goes to the inherited resolution, and
 * each nested step passes depth + 1.
 */
package com.selvotec.plugin.translation

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StaticStringValueResolver
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.functionStringValues.EnvFunction
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

// Resolves the 'locale' config value, reading env('KEY', default) from the settings' .env file
class LocaleConfigValueResolver(private val settings: LaravelIdeaSettings) : StaticStringValueResolver() {
    override fun recursiveGet(psiElement: PsiElement?, depth: Int): StringValue? {
        if (psiElement is FunctionReference && psiElement.name == "env") {
            // The key argument is resolved recursively. If it cannot be resolved, the call gives
            // null and the default is never tried.
            val key = recursiveGet(psiElement.getParameter(0), depth + 1) ?: return null

            // Example: env('APP_LOCALE', 'en') gives the .env value when that key is set there,
            // otherwise the resolved second argument 'en'.
            return EnvFunction.INSTANCE.getEnvValue(settings, key.value)
                ?: recursiveGet(psiElement.getParameter(1), depth + 1)
        }

        return super.recursiveGet(psiElement, depth)
    }
}
