package com.selvotec.plugin.extension.intentions.convert_facades

import java.util.Comparator

// Orders pairs by their second value, highest first.
class ConvertFacadeToDependencyIntentionCollectFittingInlinedSortedByDescendingClosure<T> : Comparator<Pair<T, Int>> {
    /**
     * Swapping b and a gives descending order, so ("x", 3) sorts before ("y", 1).
     */
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>): Int =
        compareValues(b.second, a.second)
}
