/*
 * Registers the Laravel project wizard as a new-project generator in the PHP group, taking its
 * name and icon from one LaravelProjectWizard instance. createStep builds the platform's base
 * language step for the given context and passes it to that wizard, which adds its own step on
 * top.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.language.BaseLanguageGeneratorNewProjectWizard

import javax.swing.Icon

class LaravelGeneratorWizard: GeneratorNewProjectWizard {
    override fun getId(): String = "org.selvotec.wizard.generator"
    override fun getName(): String = projectWizard.name
    override fun getGroupName(): String = "PHP"
    override fun getIcon(): Icon = projectWizard.icon

    /**
     * The getters above are functions, so they read this field only when called, after
     * construction has set it.
     */
    private val projectWizard = LaravelProjectWizard()

    override fun createStep(context: WizardContext): NewProjectWizardStep {
        return projectWizard.createStep(
            BaseLanguageGeneratorNewProjectWizard(
                context,
                projectWizard
            ).createStep(context)
        )
    }
}
