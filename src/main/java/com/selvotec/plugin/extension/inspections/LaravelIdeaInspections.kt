/*
 * Holds a single replaceable list of strings, empty by default.
 */
package com.selvotec.plugin.extension.inspections

import com.selvotec.plugin.extension.FixedClass

@FixedClass
class LaravelIdeaInspections {
    var unguardedFieldExclusionList: List<String> = mutableListOf()
}
