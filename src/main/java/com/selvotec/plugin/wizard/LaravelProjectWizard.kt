/*
 * Registers Laravel in the new-project wizard with its icon and name. createStep returns the
 * parent step unchanged, so it adds no step of its own.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard

import icons.LaravelIcons

import javax.swing.Icon

class LaravelProjectWizard : LanguageGeneratorNewProjectWizard {

    override val icon: Icon = LaravelIcons.laravel

    override val name: String = "Laravel"

    override fun createStep(parent: NewProjectWizardStep): NewProjectWizardStep {
        return parent
    }
}
