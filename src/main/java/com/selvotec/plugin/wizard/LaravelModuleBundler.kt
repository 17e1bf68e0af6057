/*
 * Exposes the Laravel web project template through the builder API by wrapping a
 * LaravelProjectGenerator in a web template wizard; it reports itself as available
 * unconditionally.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class LaravelModuleBundler : GeneratorNewProjectWizardBuilderAdapter(
    WebTemplateNewProjectWizard(LaravelProjectGenerator())
) {
    override fun isAvailable(): Boolean = true
}
