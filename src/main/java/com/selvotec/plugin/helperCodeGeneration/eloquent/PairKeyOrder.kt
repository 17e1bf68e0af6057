/*
 * Orders pairs by their String first element only and ignores the second.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

class PairKeyOrder : Comparator<Pair<String, *>> {
    override fun compare(a: Pair<String, *>, b: Pair<String, *>): Int {
        return compareValues(a.first, b.first)
    }
}
