package com.selvotec.plugin.common

/**
 * Utility functions for checking the emptiness of collections.
 */
object EmptyCheck {
    /**
     * Checks if all provided collections are empty.
     *
     * @param lists A varargs array of collections to be checked.
     * @return true if all collections are empty, false otherwise.
     */
    fun allIsEmpty(vararg lists: Collection<*>): Boolean = lists.all { it.isEmpty() }
}
