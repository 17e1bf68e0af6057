/*
 * Supplies the colours, fonts, borders and sizes that the log viewer UI draws with, taken from the
 * current IDE theme and the editor colour scheme. Each value sits in a nested object for its area:
 * the issue list, the event card, the card's detail section and the stack trace. Most values are
 * `val`s, read once when their object is first used. `separatorColor` is the exception: its getter
 * asks `getSchemeColor` again on every access, so it follows scheme changes.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI

import java.awt.Color

object LogViewerTheme {
    /**
     * Read once from the Look and Feel when `LogViewerTheme` is first used; a later theme switch
     * is not reflected here.
     */
    val borderLineColor: Color = JBUI.CurrentTheme.Separator.color()
    val muteTextColor: Color = JBUI.CurrentTheme.Label.disabledForeground()
    val errorColor: Color = JBUI.CurrentTheme.Label.errorForeground()
    val warningColor: Color = JBUI.CurrentTheme.Label.warningForeground()
    val infoColor: JBColor = JBColor.BLUE
    val textColor: Color = JBUI.CurrentTheme.Label.foreground()

    val smallFont: JBFont = JBUI.Fonts.smallFont()
    val normalFont: JBFont = JBUI.Fonts.label()

    object IssueList {
        // Insets in top, left, bottom, right order: 6, 8, 10, 8.
        val borders: JBEmptyBorder = JBUI.Borders.empty(6, 8, 10, 8)
        val background: Color = JBUI.CurrentTheme.List.background(false, false)
        val selectionBackground: Color = JBUI.CurrentTheme.List.background(true, true)
        // Scaled for the screen scale factor, so the radius grows on HiDPI displays.
        val selectionBorderRadius: Int = JBUI.scale(16)
        val rowMainFont: JBFont = normalFont.asBold()
        val rowCountFont: JBFont = smallFont
        val detailFont: JBFont = smallFont
    }

    object EventCard {
        /**
         * Bold label font enlarged by 2 points.
         */
        val titleFont: JBFont = normalFont.asBold().biggerOn(2f)

        object Detail {
            val font: JBFont = normalFont
            val plainFont: JBFont = font.asPlain()
            val titleFont: JBFont = font.biggerOn(2f)
            // Only the foreground half of the pair is kept, and it is fixed at first use of
            // `Detail`.
            val metadataKeyColor: Color = getSchemeColor(DefaultLanguageHighlighterColors.INSTANCE_FIELD).first
        }

        object Stacktrace {
            val vendorLineColor: Color =
                JBUI.CurrentTheme.Label.foreground()

            val appLineColor: Color =
                JBUI.CurrentTheme.Label.foreground().brighter()

            val vendorLinkColor: Color =
                JBUI.CurrentTheme.Link.Foreground.ENABLED.darker()

            val appLinkColor: Color =
                JBUI.CurrentTheme.Link.Foreground.ENABLED

            private val callArgumentSeparatorAttribute = DefaultLanguageHighlighterColors.COMMA

            /**
             * Pair is (foreground, background). It is recomputed on each read instead of being
             * cached like the other values.
             */
            val separatorColor: Pair<Color, Color>
                get() = getSchemeColor(callArgumentSeparatorAttribute)
        }
    }

    /**
     * Resolves a highlighter key to a foreground and background pair. Passing `true` to
     * `getAttributes` lets the key inherit from its fallback keys, and any colour still unset is
     * replaced by the scheme's defaults. The result therefore never holds null colours.
     */
    private fun getSchemeColor(attr: TextAttributesKey): Pair<Color, Color> {
        val scheme = EditorColorsManager.getInstance().activeVisibleScheme
            ?: EditorColorsManager.getInstance().globalScheme

        val elementAttribute: TextAttributes = scheme.getAttributes(attr, true)

        val foregroundColor: Color = elementAttribute.foregroundColor ?: scheme.defaultForeground
        val backgroundColor: Color = elementAttribute.backgroundColor ?: scheme.defaultBackground

        return foregroundColor to backgroundColor
    }
}
