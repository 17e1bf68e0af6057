/*
 * Holds per-project view settings with defaults. The suffix list is kept as one delimited string
 * for editing plus a parsed set for lookups.
 */
package com.selvotec.plugin.views

import com.selvotec.plugin.extension.FixedClass
import com.lorlalin.plugin_pack.strings.toSetByDelimiter

@FixedClass
class LaravelViews {
    var useDefaultViews = true
    var defaultViewsPath = "resources/views"
    var defaultViewsNamespace = ""
    var viewDelimiter = "."

    var createViewFileSuffix = ".blade.php"

    var viewFileSuffixes: String = defaultViewFileSuffixes

    val suffixesSet: Set<String>
        get() = viewFileSuffixesSet

    companion object {
        const val defaultViewFileSuffixes = ".blade.php;.twig"
    }

    fun refreshSets() {
        viewFileSuffixesSet = viewFileSuffixes.toSetByDelimiter()
    }

    /**
     * Parsed once at construction from the default; later changes to viewFileSuffixes stay
     * invisible until refreshSets.
     */
    private var viewFileSuffixesSet: Set<String> = viewFileSuffixes.toSetByDelimiter()
}
