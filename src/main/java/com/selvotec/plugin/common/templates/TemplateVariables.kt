package com.selvotec.plugin.common.templates

// Mutator name paired with its optional argument
typealias VariableMutator = Pair<String, String?>
