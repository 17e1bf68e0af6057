/*
 * Adapts a FormContainer to the IntelliJ settings Configurable API. It forwards the modified
 * check, reset and the settings panel to a container built on first use.
 */
package com.lorlalin.plugin_pack.container

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import javax.swing.JComponent

abstract class ContainerizedConfigurable(getContainer: () -> FormContainer) : Configurable {
    private val container: FormContainer by lazy { getContainer.invoke() }

    override fun isModified() = container.isModified

    override fun reset() = container.reset()

    /**
     * Validation runs first, and any result aborts with ConfigurationException, so save is reached
     * only when validate returns null.
     */
    override fun apply() {
        container.validate()?.let {
            throw ConfigurationException(it.message)
        }

        container.save()
    }

    override fun createComponent(): JComponent = container.panel
}
