/*
 * Offers the methods of Laravel's Blueprint class as completions when a bare identifier is typed
 * inside a closure whose first parameter is named table and which is passed to a schema call.
 * addCompletions runs a chain of early returns on the caret position, then checks the enclosing
 * call with schemaMethodCondition, which uses SchemaRecursiveFacadeCondition to follow a call
 * chain back to Schema.
 */
package com.selvotec.plugin.migrations.blueprint

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition

class MigrationBlueprintMethodCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // Only a bare word, which parses as a ConstantReference, goes on; any other position
        // returns with no suggestions.
        val constantReference = parameters.position.parent as? ConstantReference ?: return
        
        val function = PsiTreeUtil.getParentOfType<Function>(constantReference, Function::class.java) ?: return
        
        // Named functions and methods are rejected, so only closures go on.
        if (!function.isClosure) {
            return
        }
        
        // Guards the index 0 read below, which would throw on a closure with no parameters.
        if (function.parameters.isEmpty()) {
            return
        }
        
        val tableParameterName = function.parameters[0].name
        
        // Only the exact name table passes; function ($t) gets no suggestions.
        if (tableParameterName != "table") {
            return
        }
        
        val statement = function.parent
        
        // Two levels above the closure's own parent must be the call that receives the closure, as
        // in create('users', function ($table) {...}); any other shape returns.
        val horizonMethodReference = statement?.parent?.parent as? MethodReference ?: return
        
        if (!schemaMethodCondition.accept(MethodReferenceCompletionContext(horizonMethodReference, statement))) {
            return
        }

        // If no class has this name in the index, the list is empty and nothing is added.
        val blueprintClass = PhpIndex.getInstance(constantReference.project)
            .getClassesByFQN("\\Illuminate\\Database\\Schema\\Blueprint")

        // Each method of each matching class becomes one lookup at priority 1.0, carrying the
        // parameter name, which is always table here.
        result.addAllElements(blueprintClass.flatMap { it.methods }.map {
            PrioritizedLookupElement.withPriority(BlueprintMethodLookup(it, tableParameterName), 1.0)
        })
    }

    companion object {
        private val schemaMethodCondition: MethodCondition = conditionAny(
            conditionAll(
                methodParameterCondition(2, "table", "create"),
                // ->create('table_name', Closure)
                SchemaRecursiveFacadeCondition(),
                // Schema::create('table_name', Closure)
            ),
            conditionAll(
                methodParameterCondition(2, "after"),
                // ->after('field_after', Closure)
                StaticClassNameCondition("Blueprint")
            )
        )
    }

    /**
     * Accepts a call whose receiver is Schema directly or through a chain of method calls.
     */
    private class SchemaRecursiveFacadeCondition : MethodCondition {
        override fun accept(context: CompletionContext): Boolean {
            val classReference = context.classReference ?: return false
            return isSchema(classReference, 25)
        }

        /**
         * For Schema::connection('x')->create, the receiver of create is connection, whose
         * receiver is the ClassReference Schema, so this returns true. A variable receiver such as
         * $schema->create falls to else and returns false. Only the short name is compared, so any
         * class named Schema matches.
         */
        private fun isSchema(classReference: PsiElement, depth: Int): Boolean {
            return when (classReference) {
                is ClassReference -> classReference.name == "Schema"
                is MethodReference -> {
                    val nextReference = classReference.classReference ?: return false
                    isSchema(nextReference, depth - 1)
                }

                else -> false
            }
        }
    }
}
