/*
 * Settings page titled "Suppression" whose form is produced by the createContainer lambda.
 */
package com.selvotec.plugin.extension.suppression

import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaSuppressionSettingsForm : ContainerizedConfigurable({ createContainer() }) {
    override fun getDisplayName() = "Suppression"
}
