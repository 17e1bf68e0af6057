/*
 * Keeps four NamespacesMap collections, one each for models, builders, collection proxies and
 * factories, and each starts as a new empty map.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.selvotec.plugin.helperCodeGeneration.methods.NamespacesMap

class HelperCodeNamespaces(
    val models: NamespacesMap = NamespacesMap(),
    val builders: NamespacesMap = NamespacesMap(),
    val collectionProxies: NamespacesMap = NamespacesMap(),
    val factories: NamespacesMap = NamespacesMap(),
) {
    /**
     * Renders all four maps with the same LaravelCodeGeneration and puts their code maps into one
     * GenerationCode.
     */
    fun getCode(codeGeneration: LaravelCodeGeneration) = ModelsGenerationResult.GenerationCode(
        models = models.getCodesMap(codeGeneration),
        builders = builders.getCodesMap(codeGeneration),
        collectionProxies = collectionProxies.getCodesMap(codeGeneration),
        factories = factories.getCodesMap(codeGeneration),
    )
}
