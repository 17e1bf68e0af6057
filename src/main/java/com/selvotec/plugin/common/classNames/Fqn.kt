package com.selvotec.plugin.common.classNames

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace

@JvmInline
value class Fqn @Deprecated("use static methods") constructor(val fqn: String) {
    init {
        // A non-empty FQN must start with a backslash
        require(fqn.isEmpty() || fqn.startsWith('\\'))
    }

    val namespace: Fqn
        get() = Fqn(getNamespaceFromFqn(fqn))
    val className: String
        get() = getClassNameFromFqn(fqn)
    val presentableFqn: String
        get() = if (fqn.isNotEmpty()) fqn.substring(1) else ""

    override fun toString() = fqn

    val isEmpty get() = fqn.isEmpty()
    val isNotEmpty get() = fqn.isNotEmpty()

    fun removePrefix(prefixFqn: Fqn) = Fqn(fqn.removePrefix(prefixFqn.fqn).replace('/', '\\').getNormalizedNamespace())
    fun removePrefix(prefix: String) = Fqn(fqn.removePrefix(prefix).replace('/', '\\').getNormalizedNamespace())

    operator fun plus(other: Fqn) = Fqn(fqn + other.fqn)
    fun plus(other: String) = fqn + other

    companion object {
        val EMPTY = Fqn("")

        fun createFromString(s: String): Fqn {
            return Fqn(s.replace('/', '\\').getNormalizedNamespace())
        }

        fun createFromFqnString(fqn: String): Fqn {
            return Fqn(fqn)
        }
    }
}
