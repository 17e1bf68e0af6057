/*
 * Inline wrapper for a PHP fully qualified name, kept either empty or with a leading backslash,
 * offering namespace, short-name and prefix-stripping views.
 */
package com.selvotec.plugin.common.classNames

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace

@JvmInline
value class Fqn @Deprecated("use static methods") constructor(val value: String) {
    init {
        // A non-empty FQN must start with a backslash
        require(value.isEmpty() || value.startsWith('\\'))
    }

    val namespace: Fqn
        get() = Fqn(value.getNamespaceFromFqn())
    val className: String
        get() = value.getClassNameFromFqn()
    /**
     * The init check guarantees a leading backslash, so \App\User gives App\User.
     */
    val presentableFqn: String
        get() = if (value.isNotEmpty()) value.substring(1) else ""

    override fun toString() = value

    val isEmpty get() = value.isEmpty()
    val isNotEmpty get() = value.isNotEmpty()

    fun removePrefix(prefixFqn: Fqn) = Fqn(value.removePrefix(prefixFqn.value).replace('/', '\\').getNormalizedNamespace())
    fun removePrefix(prefix: String) = Fqn(value.removePrefix(prefix).replace('/', '\\').getNormalizedNamespace())

    operator fun plus(other: Fqn) = Fqn(value + other.value)
    /**
     * Joins plain text onto the value and returns a String, so the backslash check never runs.
     */
    operator fun plus(other: String) = value + other

    companion object {
        val EMPTY = Fqn("")

        fun createFromString(s: String): Fqn {
            return Fqn(s.replace('/', '\\').getNormalizedNamespace())
        }

        fun createFromFqnString(fqn: String): Fqn {
            // Takes the text unchanged, so it must already be empty or begin with a backslash, or
            // require throws.
            return Fqn(fqn)
        }
    }
}
