/*
 * A settings page titled "Smart Features" whose form comes from `createContainer`.
 */
package com.selvotec.plugin.extension.smartGoTo

import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaSmartGoToSettingsForm : ContainerizedConfigurable(::createContainer) {
    override fun getDisplayName(): String =
        "Smart Features"
}
