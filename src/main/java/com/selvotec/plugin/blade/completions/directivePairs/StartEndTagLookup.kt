/*
 * Builds a start/end directive pair: for startTag section it offers sectionSmart, inserting
 * @section() and @endsection. Without brackets it inserts @section and moves the caret to the
 * second line.
 */
package com.selvotec.plugin.blade.completions.directivePairs

class StartEndTagLookup(
    lookupPrefix: String, startTag: String, endTag: String = "end$startTag", addBrackets: Boolean = true,
) : BaseDirectivePairLookup(
    lookupPrefix, "${startTag}Smart", "${fullStartTag(startTag, addBrackets)}/@$endTag", fullStartTag(startTag, addBrackets), listOf("" to "@$endTag"), !addBrackets
) {
    companion object {
        fun fullStartTag(startTag: String, addBrackets: Boolean) = "@$startTag" + if (addBrackets) "()" else ""
    }
}
