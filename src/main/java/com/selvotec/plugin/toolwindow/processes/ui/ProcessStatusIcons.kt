/*
 * Loads the running, failed and idle status icons from plugin resources once, when the object is
 * first used, so every caller shares the same Icon instances.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object ProcessStatusIcons {
    val running: Icon =
        IconLoader.getIcon("/icons/process/running.svg", ProcessStatusIcons::class.java)
    val failed: Icon =
        IconLoader.getIcon("/icons/process/failed.svg", ProcessStatusIcons::class.java)
    val idle: Icon =
        IconLoader.getIcon("/icons/process/idle.svg", ProcessStatusIcons::class.java)
}
