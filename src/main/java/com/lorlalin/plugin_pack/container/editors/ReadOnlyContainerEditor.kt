/*
 * Base for display-only form entries: it never reports changes, always validates, and does nothing
 * on reset or save.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo

abstract class ReadOnlyContainerEditor: ContainerEditor {
    override fun isModified(): Boolean {
        return false
    }

    override fun reset() {
    }

    override fun validate(): ValidationInfo? {
        return null
    }

    override fun save() {
    }
}
