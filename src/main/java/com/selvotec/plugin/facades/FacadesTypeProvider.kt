/*
 * Gives PHP class references the types of the classes behind facades, using the facade and alias
 * maps kept in the project settings. Only getType does work, because complete and getBySignature
 * always return null.
 */
package com.selvotec.plugin.facades

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.selvotec.plugin.common.helpers.addAll
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class FacadesTypeProvider : PhpTypeProvider4 {
    override fun getKey(): Char {
        return '\u8600'
    }

    override fun complete(expression: String, project: Project): PhpType? {
        return null
    }

    override fun getBySignature(expression: String, visited: MutableSet<String>, depth: Int, project: Project): Nothing? {
        return null
    }

    override fun getType(element: PsiElement): PhpType? {
        if (element !is ClassReference) return null

        val settings = LaravelIdeaSettings.getInstance(element.project)

        if (settings.disabled()) {
            return null
        }

        val fqn = element.fqn ?: return null

        // For real-time facades, `\Facades\App\Foo` becomes `\App\Foo`, since only the prefix is
        // dropped and the leading backslash stays.
        if (fqn.startsWith("\\Facades\\")) {
            return PhpType().add(fqn.removePrefix("\\Facades"))
        }

        settings.facades.facades[fqn]?.let {
            return PhpType().addAll(it)
        }

        // An alias resolves to every class its target facade maps to, plus the target itself. An
        // alias whose target has no facade entry still yields the target.
        val fqnAlias = settings.facades.aliases[fqn]

        if (fqnAlias != null) {
            val fullAliases = (settings.facades.facades[fqnAlias] ?: listOf()) + fqnAlias

            return PhpType().addAll(fullAliases)
        }

        return null
    }
}
