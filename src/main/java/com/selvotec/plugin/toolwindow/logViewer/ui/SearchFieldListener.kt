/*
 * Reruns filtering on every change to the search field. The text is copied into the panel, then
 * the list model is emptied and refilled through the group matcher.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class SearchFieldListener(private val panel: LogViewerProviderPanel) : DocumentListener {
  override fun insertUpdate(e: DocumentEvent) = applySearch()
  override fun removeUpdate(e: DocumentEvent) = applySearch()
  override fun changedUpdate(e: DocumentEvent) = applySearch()

  private fun applySearch() {
    val text = panel.searchField.text
    panel.searchText = text
    panel.listModel.clear()
    panel.fillModelFiltered(panel.groupMatcher)
  }
}
