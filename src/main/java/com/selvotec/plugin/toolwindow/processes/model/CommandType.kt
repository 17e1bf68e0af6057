/*
 * Command kinds; only ARTISAN sets artisanPrefix, which lets suggestLabel fall back to the first
 * non-option token.
 */
package com.selvotec.plugin.toolwindow.processes.model

import com.selvotec.plugin.extension.FixedClass

@FixedClass
enum class CommandType(val artisanPrefix: Boolean) {
    ARTISAN(true),
    SHELL(false)
}
