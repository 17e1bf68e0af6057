// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.wizard.language

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.NewProjectWizardStep

class BaseLanguageGeneratorNewProjectWizard(
    private val context: WizardContext,
    val wizard: LanguageGeneratorNewProjectWizard,
) {
    fun createStep(context: WizardContext): NewProjectWizardStep = NewProjectWizardStep { context }
}
