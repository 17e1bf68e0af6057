/*
 * Immutable value holding a tag prefix, with an optional class namespace and an optional view
 * path.
 */
package com.selvotec.plugin.extension.settings.dynamic.livewire

data class LivewireExtraRoot(
    val tagPrefix: String,
    val classNamespace: String?,
    val viewPath: String?,
)
