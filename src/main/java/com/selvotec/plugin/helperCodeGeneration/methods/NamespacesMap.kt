/*
 * Groups generated class code by namespace and creates each namespace entry the first time it is
 * used. The collected namespaces are rendered either as one string per namespace or as a single
 * combined string.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.LaravelCodeGeneration

class NamespacesMap : HashMap<Fqn, NamespaceCode>() {
    fun getOrAdd(namespace: Fqn): NamespaceCode {
        return getOrPut(namespace) { NamespaceCode(namespace) }
    }

    fun addClass(fqn: Fqn, parentClass: ParentClassCode = ParentClassCode.EMPTY): ClassCode {
        return getOrAdd(fqn.namespace).getOrAddClass(fqn.className, parentClass)
    }

    fun getCodesMap(codeGeneration: LaravelCodeGeneration): Map<Fqn, String> {
        // When every namespace is empty, the result has no entries at all.
        if (this.values.all { it.isEmpty }) {
            return emptyMap<Fqn, String>()
        }
        return this.mapValues { it.value.getCode(codeGeneration).joinToString("\n") }
    }

    fun getCode(codeGeneration: LaravelCodeGeneration): String {
        // Sorting by namespace name keeps the combined output order deterministic.
        return this.values.sortedBy { it.name.value }
            .flatMap { namespaceCode -> namespaceCode.getCode(codeGeneration) }
            .joinToString("\n") + "\n"
    }
}
