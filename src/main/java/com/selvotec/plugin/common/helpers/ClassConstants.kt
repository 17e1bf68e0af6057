/*
 * Turns PSI elements into string keys. While indexing, a class-constant reference becomes a
 * placeholder like #Fqn:NAME# instead of its value, and IndexStringsDecoder later swaps each
 * placeholder for the constant's string default found through PhpIndex.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.selvotec.plugin.common.stringValues.StaticStringValueResolver
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.deepStringValueResolver

object ClassConstants {

    fun getIndexStringKey(element: PsiElement?, indexing: Boolean) =
        if (indexing) constantsStringResolver.get(element)?.value
        else deepStringValueResolver.get(element)?.value

    class IndexStringsDecoder {
        private val cache = mutableMapOf<String, String>()

        /**
         * Each decoder keeps its own cache keyed by the whole placeholder text, including failed
         * lookups, which leave the placeholder unchanged. For example "users.#\App\Cfg:KEY#"
         * becomes "users.name" when Cfg::KEY defaults to 'name'.
         */
        fun decode(project: Project, s: String): String {
            if (!s.contains('#')) {
                return s
            }

            return constantPattern.replace(s) { match ->
                cache.getOrPut(match.value) {
                    getConstantValue(project, match.groupValues[1], match.groupValues[2]) ?: match.value
                }
            }
        }

        companion object {
            //language=RegExp
            private val constantPattern = Regex("#([a-zA-Z\\d_\\\\]+):(\\w+)#")
        }
    }

    private fun getConstantValue(project: Project, fqn: String, name: String): String? {
        // For a class name the FQN itself is the value, e.g. \App\Foo gives App\Foo.
        if (name == "class") {
            return fqn.trimStart('\\')
        }

        return PhpIndex.getInstance(project)
            .getAnyByFQN(fqn)
            .firstNotNullOfOrNull { it.findFieldByName(name, true)?.defaultValue }
            ?.getStringValue()
            ?.value
    }

    private val constantsStringResolver = object : StaticStringValueResolver() {
        override fun recursiveGet(psiElement: PsiElement?, depth: Int): StringValue? {
            if (psiElement is ClassConstantReference && psiElement.name != "class") {
                val classReference = psiElement.classReference as? ClassReference
                val fqn = classReference?.fqn ?: return null

                return StringValue("#$fqn:${psiElement.name}#")
            }

            return super.recursiveGet(psiElement, depth)
        }
    }
}
