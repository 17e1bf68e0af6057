/*
 * Read-only editor showing a package's description. It adds a link that opens the package URL in
 * the browser, followed by the description text and the support text as HTML labels.
 */
package com.selvotec.plugin.packages.ui

import com.intellij.ide.BrowserUtil
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.packages.models.PackageSupport
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JComponent

class PackageDescriptionContainerEditor(private val packageSupport: PackageSupport) : ReadOnlyContainerEditor() {
	/**
	 * Built once lazily, so registerFields and getComponents hand out the same component
	 * instances.
	 */
	private val labels: List<JComponent> by lazy {
		packageSupport.description.run {
			listOf(
				ActionLink(url) { BrowserUtil.browse(url) }.apply {
					border = BorderFactory.createEmptyBorder(10, 0, 5, 0)
					setExternalLinkIcon()
				},
				JBLabel("<html><body>$text</body><html>").apply {
					border = BorderFactory.createEmptyBorder(0, 0, 5, 0)

					// Preferred size is pinned to 200 by 0, leaving the label's actual height to
					// the container's layout.
					preferredSize = Dimension(200, 0)
				},
				JBLabel("<html><body>$supportString</body><html>").apply {
					border = BorderFactory.createEmptyBorder(0, 0, 5, 0)

					// Same sizing as the description label, so both text blocks share one width.
					preferredSize = Dimension(200, 0)
				}
			)
		}
	}
	override fun registerFields(container: FormContainer) = with(container) {
		for (l in labels) {
			addComponent(l)
		}
	}
	override fun getComponents() = labels
}
