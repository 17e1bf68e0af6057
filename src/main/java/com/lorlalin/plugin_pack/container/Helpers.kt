/*
 * Helper extensions for building GroupLayout rows. One creates a help icon label that carries a
 * tooltip. The others add a component plus an optional second one, either in sequence or aligned
 * on a common baseline, with an optional leading gap that grows with nesting depth.
 */
package com.lorlalin.plugin_pack.container

import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.ui.components.JBLabel
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.LayoutStyle
import kotlin.math.max

/**
 * The receiver string becomes the tooltip text, and the icon is padded from the top to sit near
 * the vertical middle of forComponent: height 30 gives (30-16)/2 = 7, while height 10 gives -3,
 * which is clamped to 0.
 */
fun String?.createHelpLabel(
    forComponent: JComponent?,
    leftOffset: Int = 0,
): JBLabel {
    val helpLabel = JBLabel(AllIcons.General.ContextHelp).also {
        HelpTooltip()
            .setDescription(this)
            .installOn(it)
    }
    helpLabel.size = Dimension(16, 16)
    // With no component, the height defaults to 16 and there is no top inset; a component that has
    // not been laid out yet reports height 0, which also clamps to 0.
    val height = forComponent?.size?.height ?: 16
    val offset = (height - 16) / 2
    helpLabel.border = BorderFactory.createEmptyBorder(max(offset, 0), leftOffset, 0, 0)
    return helpLabel
}

fun GroupLayout.Group.addComponentSequentialWithNullable(
    layout: GroupLayout,
    component: JComponent,
    nullableComponent: JComponent?,
    gapSize: Int = 0,
) {
    addGroup(
        layout.createSequentialGroupWithGap(gapSize).also { group ->
            group.addComponent(component)
            // The optional component follows the first one in the same row, after any leading gap.
            nullableComponent?.let(group::addComponent)
        }
    )
}

fun GroupLayout.Group.addComponentParallelWithNullable(
    layout: GroupLayout,
    component: JComponent,
    nullableComponent: JComponent?,
) {
    // Baseline alignment keeps the text of both components level.
    if (nullableComponent != null) {
        addGroup(
            layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(component)
                .addComponent(nullableComponent)
        )
    } else {
        addComponent(component)
    }
}

fun GroupLayout.createSequentialGroupWithGap(
    gapSize: Int,
): GroupLayout.SequentialGroup {
    // Each depth level adds 24 pixels as both the preferred and maximum size of the leading gap,
    // so depth 2 gives 48; depth 0 or below adds no gap.
    return if (gapSize > 0) {
        createSequentialGroup().addPreferredGap(
            LayoutStyle.ComponentPlacement.UNRELATED,
            24 * gapSize,
            24 * gapSize,
        )
    } else {
        createSequentialGroup()
    }
}
