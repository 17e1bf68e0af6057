/*
 * Gives PHP types to variables inside PHP fragments injected into XML attribute values. getType
 * returns null unless the element is a Variable, the plugin is enabled, a blade component manager
 * exists and the bladeInjectedVariables option is on. It then finds the attribute-value host and
 * delegates to getVariableType. complete and getBySignature both return null.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttributeValue
import com.jetbrains.php.lang.psi.elements.Variable
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.blade.variables.getVariableType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeXVariablesTypeProvider : PhpTypeProvider4 {
    /**
     * Identifies this provider to the PHP type system and must not clash with other providers'
     * keys.
     */
    override fun getKey() = '\u8593'
    override fun getType(element: PsiElement): PhpType? {
        if (element !is Variable)
            return null

        val project = element.project
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled() ||
                settings.bladeComponentManager == null ||
                !settings.phpTypes.bladeInjectedVariables)
            return null

        return getInjectionHost(element)?.let {
            getVariableType(element, it)
        }
    }

    override fun complete(expression: String?, project: Project?) = null

    private fun getInjectionHost(element: PsiElement): XmlAttributeValue? {
        // Stops before PSI lookups on an element that is no longer valid.
        if (!element.isValid)
            return null

        val file = element.containingFile
        val injectedLanguageManager = InjectedLanguageManager.getInstance(element.project)
        // Only injected fragments have a host, so variables in ordinary PHP files yield null here.
        if (!injectedLanguageManager.isInjectedFragment(file))
            return null

        val host = injectedLanguageManager.getInjectionHost(element)
        // Any host other than a valid XmlAttributeValue gives null, and getType then returns null.
        return host
                .takeIf { it is XmlAttributeValue && it.isValidHost }
                as XmlAttributeValue?
    }

    override fun getBySignature(expression: String?, visited: Set<String>?, depth: Int, project: Project?) = null
}
