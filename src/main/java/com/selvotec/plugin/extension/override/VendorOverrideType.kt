package com.selvotec.plugin.extension.override

import icons.LaravelIcons
import javax.swing.Icon

/** The kind of vendor asset an override targets, with its label and icon. */
enum class VendorOverrideType(val label: String) {
    VIEW("View"),
    TRANSLATION("Translation");

    /**
     * The exhaustive when means a new constant will not compile without an icon branch.
     */
    val icon: Icon
        get() = when (this) {
            VIEW -> LaravelIcons.view
            TRANSLATION -> LaravelIcons.translation
        }
}
