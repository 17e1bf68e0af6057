/*
 * Read-only editor that adds a status line and, for a disabled package, its reason in bold when
 * one is provided.
 */
package com.selvotec.plugin.packages.ui

import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.packages.models.PackageSupport
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JComponent

class PackageStatusContainerEditor(private val packageSupport: PackageSupport) :
	ReadOnlyContainerEditor() {
	override fun registerFields(container: FormContainer) = with(container) {
		val status = packageSupport.run { if (enabled()) "Enabled" else "Disabled" }
		addComponent(JBLabel("Current status: $status").apply {
			border = BorderFactory.createEmptyBorder(0, 0, 5, 0)
		})
		// The reason is shown only when the package is disabled and disabledReason returns
		// non-null.
		if (packageSupport.enabled() == false) {
			packageSupport.disabledReason()?.let {
				addComponent(JBLabel(it).apply {
					border = BorderFactory.createEmptyBorder(0, 0, 10, 0)
					font = font.deriveFont(Font.BOLD)
				})
			}
		}
	}
	/**
	 * The labels are created inside registerFields on each call and are not kept, so this list
	 * reports none.
	 */
	override fun getComponents(): List<JComponent> = listOf()

}
