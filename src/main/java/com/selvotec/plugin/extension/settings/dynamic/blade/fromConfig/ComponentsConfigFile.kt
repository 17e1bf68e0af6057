/*
 * Wraps a parsed config file with its dot-keyed values, the name prefix derived from it, and the
 * key of its components section.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

import com.jetbrains.php.lang.psi.PhpFile

class ComponentsConfigFile(
    val file: PhpFile,
    val fullPrefix: String,
    private val componentsKey: String,
    val configValues: Map<String, String>
) {
    /**
     * This is recomputed on every read: "components.button.class" becomes "button.class", and keys
     * outside the section are dropped.
     */
    val componentKeys: Map<String, String>
        get() = configValues
            .filter { it.key.startsWith("$componentsKey.") }
            .mapKeys { it.key.removePrefix("$componentsKey.") }
}
