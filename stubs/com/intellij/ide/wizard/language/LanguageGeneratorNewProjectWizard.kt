// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.wizard.language

import com.intellij.ide.wizard.NewProjectWizardStep
import javax.swing.Icon

interface LanguageGeneratorNewProjectWizard {
    val name: String

    val icon: Icon

    fun createStep(parent: NewProjectWizardStep): NewProjectWizardStep
}
