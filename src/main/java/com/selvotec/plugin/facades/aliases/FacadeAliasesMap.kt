/*
 * Maps alias class names to target class FQNs. addAlias and both list-based merges normalize the
 * names with getNormalizedNamespace before storing them.
 */
package com.selvotec.plugin.facades.aliases

import com.selvotec.plugin.common.getNormalizedNamespace

class FacadeAliasesMap : HashMap<String, String>() {

    fun addAlias(alias: String, fqn: String) {
        val aliasClassFqn = alias.getNormalizedNamespace()
        this[aliasClassFqn] = fqn.getNormalizedNamespace()
    }

    fun merge(other: FacadeAliasesMap) {
        putAll(other)
    }

    /**
     * Pairs are added in list order, so for a duplicate alias the last pair wins.
     */
    fun merge(aliases: List<Pair<String, String>>) {
        aliases.forEach { (alias, classFqn) ->
            addAlias(alias, classFqn)
        }
    }
}
