/*
 * Relies entirely on the interface defaults, so every lookup reports no duplicates.
 */
package com.selvotec.plugin.common.duplicates

class EmptyDuplicateFinder : DuplicateFinder {
    companion object {
        val INSTANCE = EmptyDuplicateFinder()
    }
}
