/*
 * Gives tag completion the list of all PHP class FQN index keys, fetched only on the first use of
 * phpClasses and reused afterwards.
 */
package com.selvotec.plugin.blade.components.sources

import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassFqnIndex
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeTagCompletionContext(
    val settings: LaravelIdeaSettings
) {
    val phpClasses: List<String> by lazy {
        settings.project.getAllStringIndexKeys(PhpClassFqnIndex.KEY)
    }
}
