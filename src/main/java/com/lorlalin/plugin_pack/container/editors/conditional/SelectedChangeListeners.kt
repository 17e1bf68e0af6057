/*
 * Holds selection listeners and calls each of them, in the order they were added, whenever notify
 * is called.
 */
package com.lorlalin.plugin_pack.container.editors.conditional

class SelectedChangeListeners
{
    private val valueChangeListeners: MutableList<(Boolean) -> Unit> = mutableListOf<(Boolean) -> Unit>()

    fun notify(selected: Boolean)
    {
        for (listener in valueChangeListeners)
        {
            listener(selected)
        }
    }

    fun addListener(listener: (Boolean) -> Unit)
    {
        valueChangeListeners.add(listener)
    }
}
