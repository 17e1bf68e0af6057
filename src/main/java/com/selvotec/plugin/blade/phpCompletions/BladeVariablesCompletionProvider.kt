/*
 * Offers variable-name completions inside the PHP parts of Blade templates. addCompletions finds
 * the Blade file either through the view provider or, for injected PHP, through the injection
 * host, and maps that file to a view name. It then merges names from four sources: view usages,
 * component parameters, public fields of component classes that use the view, and shared view
 * values. Duplicates are dropped before each name becomes a lookup element.
 */
package com.selvotec.plugin.blade.phpCompletions

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.variables.getPreviousVariableNames
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.lookups.VariableNameLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.selvotec.plugin.views.usages.ViewUsages

class BladeVariablesCompletionProvider : CompletionProvider<CompletionParameters>() {
    /**
     * Base classes a PHP class must extend for its public fields to count as template variables;
     * the second entry is read from the Livewire settings once, when the provider is created.
     */
    private val componentClasses = setOf(
        "\\Illuminate\\View\\Component",
        LivewireSettings.componentClass.value
    )

    override fun addCompletions(
        completionParameters: CompletionParameters,
        processingContext: ProcessingContext,
        result: CompletionResultSet
    ) {
        // Only a completion position inside a PHP variable node is handled; any other position
        // adds nothing.
        val variable = completionParameters.position.parent as? Variable ?: return
        if (variable.containingFile?.name?.endsWith(".blade.php") != true) return
        // When the view provider has no Blade PSI, the variable sits in injected PHP, so the
        // injection host is looked up below; that host also supplies the names of earlier
        // variables.
        var psiFile = variable.containingFile.originalFile.viewProvider.getPsi(BladeLanguage.INSTANCE)?.originalFile
        var bladeVariableElement: PsiLanguageInjectionHost? = null
        if (psiFile == null) {
            bladeVariableElement = InjectedLanguageManager.getInstance(variable.project)
                .getInjectionHost(variable.containingFile)
            psiFile = bladeVariableElement?.containingFile?.originalFile ?: return
        }
        val laravelSettings = LaravelIdeaSettings.getInstance(variable.project)
        val projectViews = laravelSettings.moduleSystem.projectViews
        val viewName = projectViews.getViewName(psiFile.virtualFile ?: return) ?: return

        // Views whose names contain "components.", such as components.alert, get the implicit
        // attributes variable.
        if (viewName.contains("components.")) {
            result.addElement(VariableNameLookup("attributes"))
        }

        val viewVariables = ViewUsages.getViewPossibleVariables(variable.project, viewName).let {
            if (bladeVariableElement != null) {
                it + getPreviousVariableNames(bladeVariableElement)
            } else {
                it
            }
        }

        // A name that comes from more than one source appears only once after distinct, for
        // example a name passed to the view that is also a public field.
        val result1 = (viewVariables + (laravelSettings.bladeComponentManager?.getViewParameterCompletions(psiFile, viewName) ?: listOf())
                + addComponentClassPublicFields(viewName, laravelSettings.project) +
                addViewShares(laravelSettings.project)
                ).distinct().map { VariableNameLookup(it) }
        result.addAllElements(result1)
    }

    private fun addViewShares(project: Project): List<String> {
        return CustomMethods.viewShares.getAllValues(project)
    }

    private fun addComponentClassPublicFields(viewName: String, project: Project): List<String> {
        // Scans each PHP file that uses the view and takes the first PhpClass found in its tree.
        // Only if that class extends one of componentClasses does it add the names of its own
        // public fields; inherited fields are not added.
        return PhpViewUsages.getUsagePhpFiles(viewName, project).flatMap { phpFile ->
            val phpClass: PhpClass? = PsiTreeUtil.findChildOfType(phpFile, PhpClass::class.java)
                ?: return@flatMap emptyList()
            if (!phpClass!!.isExtends(componentClasses)) {
                return@flatMap emptyList()
            }
            phpClass.ownFields.filter { it.modifier.isPublic }
                .map { it.name }
        }
    }
}
