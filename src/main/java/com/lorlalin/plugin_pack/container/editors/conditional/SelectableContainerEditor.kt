/*
 * Editor whose selected state can be queried and observed through change listeners.
 */
package com.lorlalin.plugin_pack.container.editors.conditional

import com.lorlalin.plugin_pack.container.editors.ContainerEditor

interface SelectableContainerEditor: ContainerEditor
{
    fun isSelected(): Boolean
    fun addSelectedChangeListener(listener: (Boolean) -> Unit)
}
