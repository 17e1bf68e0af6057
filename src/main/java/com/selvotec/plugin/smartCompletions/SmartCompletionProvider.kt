/*
 * Offers context-specific completions by looking at the PSI parent of the element under the caret.
 * In a class body, every registered class-method contributor runs. In a method body, migration
 * schema completions are offered. Inside a method-call argument, closure templates are offered for
 * either a bare word or a just-typed "fn". On a class reference, configured priority classes are
 * offered for import.
 */
package com.selvotec.plugin.smartCompletions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpUse
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getBaseClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.smartGoTo.SmartGoToSettings
import com.selvotec.plugin.smartCompletions.classFactories.ClassFactoriesMethodsCompletion
import com.selvotec.plugin.smartCompletions.classes.ClassImportCompletionLookup
import com.selvotec.plugin.smartCompletions.eloquent.EloquentRelationMethodsCompletion
import com.selvotec.plugin.smartCompletions.eloquent.EloquentTraitMethodsCompletion
import com.selvotec.plugin.smartCompletions.exceptions.ExceptionLaravelMethodsCompletion
import com.selvotec.plugin.smartCompletions.lambdas.QueryFunctionCompletionLookup
import com.selvotec.plugin.smartCompletions.lambdas.SmartLambdaInsertingData
import com.selvotec.plugin.smartCompletions.livewire.LivewireComponentMethodsCompletion
import com.selvotec.plugin.smartCompletions.migrations.MigrationSchemaMethodsCompletion

class SmartCompletionProvider : CompletionProvider<CompletionParameters>() {
    /**
     * Every contributor receives each class-body request, and they add elements in this list
     * order.
     */
    private val classMethodsCompletions: List<SmartClassMethodsCompletion> = listOf(
        EloquentTraitMethodsCompletion,
        EloquentRelationMethodsCompletion,
        ClassFactoriesMethodsCompletion,
        ExceptionLaravelMethodsCompletion,
        LivewireComponentMethodsCompletion,
    )

    override fun addCompletions(completionParameters: CompletionParameters, processingContext: ProcessingContext, set: CompletionResultSet) {
        // With no original position or no SmartGoToSettings instance, no completions are added.
        val position = completionParameters.originalPosition ?: return

        val smartGoToSettings = SmartGoToSettings.getInstance() ?: return
        val parent = position.parent ?: return
        val laravelIdeaSettings = LaravelIdeaSettings.getInstance(position.project)

        when {
            parent is PhpClass -> {
                val baseClasses = parent.getBaseClasses()

                classMethodsCompletions.forEach { it.addCompletions(parent, baseClasses, laravelIdeaSettings, set) }
            }

            // A group statement here means the caret sits directly in a block; only migration
            // completions apply.
            parent is GroupStatement -> {
                processMigrationGroupStatement(parent, laravelIdeaSettings, set)
            }

            // A bare identifier can be either a call argument or a statement on its own, so both
            // branches below are checked.
            parent is ConstantReference -> {
                val parent2 = parent.parent ?: return

                if (parent2 is ParameterList && smartGoToSettings.closureCompletion) {
                    val methodReference = parent2.parent as? MethodReference ?: return

                    for (data in SmartLambdaInsertingData.create(
                        laravelIdeaSettings,
                        smartGoToSettings,
                        methodReference,
                        parent,
                    )) {
                        // Each data item yields a regular closure lookup, plus a short one when
                        // short lambdas are available.
                        set.addElement(QueryFunctionCompletionLookup(parent, data, shortClosure = false))
                        if (laravelIdeaSettings.codeGeneration.shortLambdasAvailable()) {
                            set.addElement(QueryFunctionCompletionLookup(parent, data, shortClosure = true))
                        }
                    }
                }

                // For an argument, parent2.parent is the method call rather than a group
                // statement, so this returns. Migration completions only follow a bare identifier
                // used as a statement.
                val group = parent2.parent as? GroupStatement ?: return
                processMigrationGroupStatement(group, laravelIdeaSettings, set)
            }

            parent is Function -> {
                // Continues only for a closure whose keyword token is "fn" and whose text without
                // spaces is under 5 characters. For example, "fn()" (4) passes while "fn($x)" (6)
                // is rejected.
                if (!smartGoToSettings.closureCompletion ||
                    !laravelIdeaSettings.codeGeneration.shortLambdasAvailable() ||
                    position.text != "fn" ||
                    !parent.isClosure ||
                    parent.text.replace(" ", "").length >= 5
                ) {
                    return
                }

                // The closure's grandparent must be the argument list of a method call, and
                // parent.parent is what the lookup data is built for.
                val m = parent.parent?.parent
                val paramList = m as? ParameterList ?: return
                val methodReference = paramList.parent as? MethodReference ?: return

                for (data in SmartLambdaInsertingData.create(
                    laravelIdeaSettings,
                    smartGoToSettings,
                    methodReference,
                    parent.parent,
                )) {
                    // Only the short form is offered, since "fn" is already typed.
                    set.addElement(QueryFunctionCompletionLookup(parent, data, shortClosure = true))
                }
            }

            parent is ClassReference && smartGoToSettings.priorityCompletion -> {
                // No priority classes are offered inside attributes or use statements.
                if (parent.parent is PhpAttribute || parent.parent is PhpUse) return

                set.addAllElements(
                    smartGoToSettings.priorityCompletionClasses.map {
                        ClassImportCompletionLookup(
                            Fqn(it.replace('/', '\\').getNormalizedNamespace()),
                            null,
                        )
                    }
                )
            }
        }
    }

    private fun processMigrationGroupStatement(
        groupStatement: GroupStatement,
        settings: LaravelIdeaSettings,
        set: CompletionResultSet
    ) {
        // Only a group statement that is a method body qualifies.
        val method = groupStatement.parent as? Method ?: return
        MigrationSchemaMethodsCompletion.addCompletions(method, settings, set)
    }
}
