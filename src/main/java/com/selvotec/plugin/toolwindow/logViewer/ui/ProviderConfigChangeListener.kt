/*
 * Ignores changes for providers other than the one shown. If the shown provider is now configured
 * it reloads, otherwise it switches to the unconfigured view.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider

class ProviderConfigChangeListener(private val panel: LogViewerProviderPanel) :
    LogEventsProvider.ProviderConfigurationChanged {
  override fun onProviderConfigChanged(provider: LogEventsProvider) {
    if (provider != panel.currentProvider) return

    if (provider.isConfigured) {
      panel.reload()
    } else {
      panel.showUnconfigured()
    }
  }
}
