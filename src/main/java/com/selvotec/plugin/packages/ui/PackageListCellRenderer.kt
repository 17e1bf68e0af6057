package com.selvotec.plugin.packages.ui

import com.intellij.util.ui.UIUtil
import com.selvotec.plugin.packages.models.PackageSupport
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Draws package list entries with the standard Swing renderer and greys out disabled packages.
 */
class PackageListCellRenderer : ListCellRenderer<PackageSupport> {
	private val defaultRenderer = DefaultListCellRenderer()

	override fun getListCellRendererComponent(
		list: JList<out PackageSupport>?,
		value: PackageSupport?,
		index: Int,
		isSelected: Boolean,
		cellHasFocus: Boolean
	): Component {
		// DefaultListCellRenderer resets its foreground on every call, so the disabled colour set
		// below never carries over to the next cell.
		val renderer =
			defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
		// Null cells and enabled packages keep the default colours.
		if (value != null && value.enabled() == false) {
			renderer.foreground = UIUtil.getMenuItemDisabledForeground()
		}
		return renderer
	}

}
