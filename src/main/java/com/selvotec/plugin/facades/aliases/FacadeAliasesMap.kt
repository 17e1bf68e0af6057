package com.selvotec.plugin.facades.aliases

import com.selvotec.plugin.common.getNormalizedNamespace

class FacadeAliasesMap : HashMap<String, String>() {

    fun addAlias(alias: String, fqn: String) {
        val aliasClassFqn = getNormalizedNamespace(alias)
        this[aliasClassFqn] = getNormalizedNamespace(fqn)
    }

    fun merge(other: FacadeAliasesMap) {
        putAll(other)
    }

    fun merge(aliases: List<Pair<String, String>>) {
        aliases.forEach { (alias, classFqn) ->
            addAlias(alias, classFqn)
        }
    }
}
