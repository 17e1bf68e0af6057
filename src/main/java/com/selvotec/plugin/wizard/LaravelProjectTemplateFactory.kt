/*
 * Offers a single LaravelProjectGenerator as the only template. getGroups returns an empty array,
 * and createTemplates ignores both group and context.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.platform.ProjectTemplate
import com.intellij.platform.ProjectTemplatesFactory

class LaravelProjectTemplateFactory : ProjectTemplatesFactory() {

    override fun getGroups(): Array<String> = arrayOf()

    override fun createTemplates(group: String?, context: WizardContext) = arrayOf<ProjectTemplate>(
        LaravelProjectGenerator()
    )

}
