/*
 * Fully qualified names of PHP attribute classes that can be placed on Eloquent models, shared as
 * Fqn constants so other code compares against one definition instead of repeating string
 * literals.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.classNames.Fqn

object EloquentSpecificAttributes {
    /**
     * Each name begins with a backslash, giving the fully qualified form of the class.
     */
    val fillableAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Fillable")
    val guardedAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Guarded")
    val unguardedAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Unguarded")
    val hiddenAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Hidden")
    val visibleAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Visible")
    val appendsAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Appends")
    val tableAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Table")
    val touchesAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\Touches")
    /**
     * Unlike the other constants, this name lies outside the Illuminate Eloquent attributes
     * namespace.
     */
    val sluggableAttributeFqn = Fqn("\\NunoMaduro\\LaravelSluggable\\Attributes\\Sluggable")
    val withoutTimestampsAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\WithoutTimestamps")
    val withoutIncrementingAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\WithoutIncrementing")
}
