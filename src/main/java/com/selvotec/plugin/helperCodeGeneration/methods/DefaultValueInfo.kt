/*
 * Captures a parameter's default value as text, plus the referenced class when that default is a
 * class constant. create reads the PSI element once. getDefaultValueText later registers that
 * class with a ClassCode and uses the name it returns.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

class DefaultValueInfo private constructor(text: String, private val importFqn: Fqn? = null) {
    private val finalText = prependIfNotEmpty(text, " = ")

    fun getDefaultValueText(classCode: ClassCode): String {
        // With no import class, the stored text is returned unchanged and nothing is registered on
        // classCode.
        val importFqn = importFqn ?: return finalText
        val className = classCode.addFqn(importFqn)

        // The import may have been aliased, so the class name in the text is swapped for the used one
        return if (className == importFqn.className) {
            finalText
        } else {
            finalText.replace(importFqn.className + "::", "$className::")
        }
    }

    companion object {
        val EMPTY = DefaultValueInfo("")

        fun create(defaultValue: PsiElement?): DefaultValueInfo {
            if (defaultValue == null) {
                return EMPTY
            }

            val classReference = (defaultValue as? ClassConstantReference)
                ?.classReference as? ClassReference
                ?: return DefaultValueInfo(defaultValue.text)
            // Slashes become backslashes before normalising. A missing fqn or name falls back to
            // plain text with no import.
            val fqn = classReference.fqn?.let {
                Fqn(it.replace('/', '\\').getNormalizedNamespace())
            } ?: return DefaultValueInfo((defaultValue as ClassConstantReference).text)
            val className = classReference.name
                ?: return DefaultValueInfo((defaultValue as ClassConstantReference).text)

            // Rewrites the reference to the short class part of the fqn. For example, Alias::X
            // with fqn \App\Foo becomes Foo::X, which is the prefix getDefaultValueText later
            // looks for.
            return if (fqn.className == className) {
                DefaultValueInfo((defaultValue as ClassConstantReference).text, fqn)
            } else {
                DefaultValueInfo(
                    (defaultValue as ClassConstantReference).text.replace(className + "::", fqn.className + "::"),
                    fqn
                )
            }
        }
    }
}
