/*
 * Offers a foreach over variableName whose body echoes single; lookupStr matches firstLine without
 * @, so no replacement happens.
 */
package com.selvotec.plugin.blade.completions.directivePairs

class VariableForeachLookup(lookupPrefix: String, variableName: String, single: String) : BaseDirectivePairLookup(
    lookupPrefix, "foreach(\$$variableName as \$$single)", "@foreach \$$variableName", "@foreach(\$$variableName as \$$single)", listOf("{{ \$$single }}" to "@endforeach"), true
)
