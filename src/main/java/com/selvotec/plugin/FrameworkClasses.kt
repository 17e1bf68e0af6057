/*
 * Holds fully qualified framework class names, each written with a leading backslash and wrapped
 * in Fqn for shared lookups.
 */
package com.selvotec.plugin

import com.selvotec.plugin.common.classNames.Fqn

object FrameworkClasses {
    val serviceProvider = Fqn("\\Illuminate\\Support\\ServiceProvider")
    val jsonResource = Fqn("\\Illuminate\\Http\\Resources\\Json\\JsonResource")
    val jsonResourceCollection = Fqn("\\Illuminate\\Http\\Resources\\Json\\ResourceCollection")
    val mailMarkdown = Fqn("\\Illuminate\\Mail\\Markdown")
}
