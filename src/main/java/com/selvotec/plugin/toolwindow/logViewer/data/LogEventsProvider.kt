/*
 * Base for a source of log issues: subclasses supply the name, icon, issues and configuration,
 * while this class holds the environment filter, feature defaults and change listeners. Callers
 * reach registered listeners through notifyConfigurationChanged when configuration changes.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.selvotec.plugin.common.PluginUtil
import javax.swing.Icon

abstract class LogEventsProvider {
    abstract val name: String
    abstract val icon: Icon?
    abstract val tooltip: String?
    abstract val issues: List<LogIssue>

    /**
     * Environments the user picked; empty by default, and nothing here checks it against the
     * environments list.
     */
    var selectedEnvironments: Set<String> = emptySet()
    open val environments: List<String> get() = emptyList()

    /**
     * Checks if a specific feature is supported by this provider.
     */
    open fun supports(feature: LogEventFeature): Boolean = when (feature) {
        LogEventFeature.VIEW_RAW -> true // Always show raw data
        LogEventFeature.EXPLAIN_WITH_AI -> PluginUtil.isAiPluginInstalled() // Check for AI plugin
        LogEventFeature.GO_TO_SOURCE -> false // Default to no source mapping
    }

    enum class LogEventFeature {
        VIEW_RAW,
        GO_TO_SOURCE,
        EXPLAIN_WITH_AI
    }

    interface ProviderConfigurationChanged {
        fun onProviderConfigChanged(provider: LogEventsProvider)
    }

    abstract val isConfigured: Boolean
    abstract fun configure()
    abstract fun clearConfiguration()

    /**
     * A set, so registering the same listener twice still notifies it only once per change.
     */
    private val listeners = mutableSetOf<ProviderConfigurationChanged>()
    fun onConfigurationChanged(listener: ProviderConfigurationChanged) {
        listeners.add(listener)
    }

    fun notifyConfigurationChanged() {
        listeners.forEach { it.onProviderConfigChanged(this) }
    }
}
