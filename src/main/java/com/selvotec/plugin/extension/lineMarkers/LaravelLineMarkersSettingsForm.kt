/*
 * Settings page titled Line Markers, whose form comes from createContainer.
 */
package com.selvotec.plugin.extension.lineMarkers

import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelLineMarkersSettingsForm : ContainerizedConfigurable(::createContainer) {
    override fun getDisplayName() = "Line Markers"
}
