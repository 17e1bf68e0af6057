/*
 * Records scheduler registrations. Calls named call or command on the Schedule facade or the
 * scheduling class are added under prefix plus the lowercased method name. getScheduledCommands
 * fetches elements for the command key through the inherited getElements and keeps only method
 * references.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference

class ScheduleCallCustomMethod : CustomMethod("schedule|") {
    private val schedulerMethodNames = setOf("call", "command")
    private val facadeFqn = setOf("\\Illuminate\\Support\\Facades\\Schedule", "\\Schedule")
    private val schedulerFqn = setOf("\\Illuminate\\Console\\Scheduling\\Schedule")

    fun getScheduledCommands(project: Project): List<MethodReference> {
        return getElements(project, "command").filterIsInstance<MethodReference>()
    }

    fun process(
        methodReference: MethodReference,
        calls: MutableList<Pair<String, PsiElement>>
    ) {
        if (!accept(methodReference)) {
            return
        }

        val name = methodReference.name ?: return
        calls.add("$prefix${name.lowercase()}" to methodReference)
    }

    fun accept(methodReference: MethodReference): Boolean {
        // The name check is exact and case-sensitive, so a call spelled Command is rejected even
        // though stored keys are lowercased.
        if (methodReference.name !in schedulerMethodNames) {
            return false
        }
        // Only receivers that are class references qualify, so a call on a variable holding a
        // Schedule instance returns false.
        val className = methodReference.classReference as? ClassReference ?: return false
        return className.fqn in facadeFqn || className.fqn in schedulerFqn
    }
}
