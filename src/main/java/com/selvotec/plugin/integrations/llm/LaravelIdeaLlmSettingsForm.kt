/*
 * This settings page is titled "LLM" and builds its form with createContainer.
 */
package com.selvotec.plugin.integrations.llm

import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaLlmSettingsForm : ContainerizedConfigurable(::createContainer) {
    override fun getDisplayName() = "LLM"
}
