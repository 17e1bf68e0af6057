/*
 * Inserts @if() with an empty line before @else and @endif each.
 */
package com.selvotec.plugin.blade.completions.directivePairs

class IfElseEndLookup(lookupPrefix: String) : BaseDirectivePairLookup(
    lookupPrefix, "ifElseEnd", "@if()/@else/@endif", "@if()", listOf("" to "@else", "" to "@endif")
)
