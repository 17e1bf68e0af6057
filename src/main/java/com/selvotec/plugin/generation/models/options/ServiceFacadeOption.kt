/*
 * Defines the facade option for service generation. It has no template variable and no label, and
 * its field comes from a ServiceFacadeFieldProvider that takes no arguments.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.fieldProviders.ServiceFacadeFieldProvider
import javax.swing.JComponent

class ServiceFacadeOption : CodeGenerationOption(
    id = "createService.facade",
    title = "Facade class",
    templateVariableName = ""
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        // The settings, defaultValue and currentModuleName arguments are all unused here.
        return ServiceFacadeFieldProvider()
    }

    /**
     * This returns null so that no label component is supplied.
     */
    override fun createLabel(): JComponent? {
        return null
    }
}
