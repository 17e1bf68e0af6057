/*
 * Collects class code under one normalized PHP namespace and renders it as lines. Rendering first
 * registers each held class name with the usage set, then emits the namespace header, the indented
 * use lines and the classes sorted by name.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.lorlalin.plugin_pack.linkedListOf

class NamespaceCode(val name: Fqn) {
    companion object {
        fun create(name: String): NamespaceCode {
            return NamespaceCode(Fqn(name.replace('/', '\\').getNormalizedNamespace()))
        }
    }

    private val classes: MutableList<ClassCode> = linkedListOf()
    val usages = ClassUsagesSet(name)

    val isEmpty: Boolean get() {
        return classes.isEmpty()
    }

    fun getCodeAsString(codeGeneration: LaravelCodeGeneration): String {
        // Uses the semicolon namespace form, so no closing brace is added.
        return getCode(codeGeneration, inBrackets = false).joinToString("\n")
    }

    fun getCode(codeGeneration: LaravelCodeGeneration, inBrackets: Boolean = true): Collection<String> {
        // An empty namespace yields no lines at all, not even its header.
        if (classes.isEmpty()) return emptyList()
        // The leading blank line separates this namespace from preceding output.
        val result = mutableListOf("")
        result.add("namespace ${name.presentableFqn}${if (inBrackets) " {" else ";"}")
        for (it in classes) {
            usages.addExistingClass(it.name)
        }
        val classesResult = mutableListOf<String>()
        for (it in classes.sortedBy { it.name }) {
            classesResult.add("")
            classesResult.addAll(it.getCode(codeGeneration))
        }
        if (usages.isNotEmpty) {
            result.add("")
            result.addAll(usages.getUsagesCode().map { "    $it" })
        }
        result.addAll(classesResult.map { "    $it" })
        // Only the brace form needs a closing line.
        if (inBrackets) {
            result.add("}")
        }
        return result
    }

    fun addClass(classCode: ClassCode) {
        classes.add(classCode)
    }

    fun getOrAddClass(name: String, parentClassCode: ParentClassCode = ParentClassCode.EMPTY): ClassCode {
        // Does not put a new ClassCode into classes here; addClass does that.
        return classes.firstOrNull { it.name == name } ?: ClassCode(this, name, parentClassCode)
    }

    fun shortenFqn(fqn: String): String {
        return if (fqn.getNamespaceFromFqn() == name.value) fqn.getClassNameFromFqn() else fqn
    }

    fun addFqn(fqn: String): String {
        return usages.add(fqn)
    }
}
