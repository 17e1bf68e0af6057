/*
 * A non-focusable action link that opens its link in the browser when clicked. It shows the given
 * text, or the link itself when the text is null; a null link opens nothing.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.ide.BrowserUtil
import com.intellij.ui.components.ActionLink

class LinkLabel(
    text: String? = null,
    private var link: String? = null,
) : ActionLink(text ?: link ?: "") {
    init {
        this.isFocusable = false
        this.addActionListener { openLink() }
    }

    fun setTextAndLink(text: String, link: String) {
        this.text = text
        this.link = link
    }

    fun openLink() {
        link?.let { BrowserUtil.browse(it) }
    }
}
