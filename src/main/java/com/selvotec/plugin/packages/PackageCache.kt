/*
 * Holds one package's cached macro calls and facade alias pairs, tagged with a version number.
 */
package com.selvotec.plugin.packages

import com.selvotec.plugin.helperCodeGeneration.macro.CachedMacroCall

class PackageCache(val packageVersion: Int) {
    var macroCalls: List<CachedMacroCall>? = null
    var facadeAliases: List<Pair<String, String>>? = null
}
