/*
 * Shared colour pairs for the status badges of the Laravel Cloud tool window, where each JBColor
 * holds a light-theme and a dark-theme value.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.ui.JBColor

import java.awt.Color

@Suppress("UnstableApiUsage")
object Colors {
    val STATUS_LIVE = LabelColors(JBColor(0x1A7A3C, 0x2EA64F), JBColor(Color.WHITE, Color.WHITE))
    val STATUS_DEPLOYING = LabelColors(JBColor(0xA05C00, 0xCC7A00), JBColor(Color.WHITE, Color.WHITE))
    val STATUS_RUNNING = LabelColors(JBColor(0x005A9E, 0x3A92D4), JBColor(Color.WHITE, Color.WHITE))
    val STATUS_STOPPED = LabelColors(JBColor(0x8B1A1A, 0xB22222), JBColor(Color.WHITE, Color.WHITE))
    val STATUS_HIBERNATING = LabelColors(JBColor(0x4A4A4A, 0x666666), JBColor(0xFFFFFF, 0xDDDDDD))


    /**
     * Deployment states reuse the environment palette, so a successful deployment looks like a
     * live environment and a cancelled one like a hibernating environment.
     */
    val STATUS_DEPLOYMENT_PENDING = STATUS_DEPLOYING
    val STATUS_DEPLOYMENT_RUNNING = STATUS_RUNNING
    val STATUS_DEPLOYMENT_SUCCESS = STATUS_LIVE
    val STATUS_DEPLOYMENT_FAILED = STATUS_STOPPED
    val STATUS_DEPLOYMENT_CANCELLED = STATUS_HIBERNATING



    val WARNING = LabelColors(JBColor(0xFFF3CD, 0x5A4D00), JBColor(0x664D00, 0xFFD700))
}
