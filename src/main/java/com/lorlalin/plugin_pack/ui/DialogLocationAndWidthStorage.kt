/*
 * Saves a dialog's width and top-left position into project properties under prefix-based keys and
 * applies them again on restore. Each call bails out on a disposed project. save skips negative
 * coordinates, and restore needs all three keys set, non-negative coordinates and a width of at
 * least 100.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.ScreenUtil

import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle

class DialogLocationAndWidthStorage(
        private val project: Project,
        private val dialog: DialogWrapper,
        private val prefix: String
) {
    fun save() {
        if (project.isDisposed) {
            return
        }
        if (dialog.location.x < 0 || dialog.location.y < 0) {
            return
        }
        val properties = PropertiesComponent.getInstance(project) ?: return
        properties.setValue("$prefix.width", dialog.size.width, 0)
        properties.setValue("$prefix.x", dialog.location.x, 0)
        properties.setValue("$prefix.y", dialog.location.y, 0)
    }

    fun restore() {
        if (project.isDisposed) {
            return
        }
        val properties = PropertiesComponent.getInstance(project) ?: return
        if (!properties.isValueSet("$prefix.width")) {
            return
        }
        if (!properties.isValueSet("$prefix.x")) {
            return
        }
        if (!properties.isValueSet("$prefix.y")) {
            return
        }

        val x = properties.getInt("$prefix.x", 0)
        val y = properties.getInt("$prefix.y", 0)

        if (x < 0) {
            return
        }
        if (y < 0) {
            return
        }

        val savedWidth = properties.getInt("$prefix.width", 0)
        // A saved width below 100, such as 99, leaves the dialog as it is.
        if (savedWidth < 100) {
            return
        }

        val savedLocation = Point(x, y)
        // The height of 50 is only for ScreenUtil.fitToScreen, which adjusts the rectangle in
        // place. The dialog keeps its own height and takes only the fitted width and location.
        val newDimensions = Rectangle(savedLocation, Dimension(savedWidth, 50))

        ScreenUtil.fitToScreen(newDimensions)
        dialog.setSize(newDimensions.width, dialog.size.height)
        dialog.location = newDimensions.location
    }
}
