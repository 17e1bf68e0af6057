/*
 * Provides config key completion by configuring CommonStringCompletion with ConfigCompletionData
 * as its data source. By default it uses the simple lookup factory and the empty string
 * transformer.
 */
package com.selvotec.plugin.config

import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

class ConfigCompletion(
    lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    transformer: CompletionStringTransformer = EmptyCompletionStringTransformer
): CommonStringCompletion(ConfigCompletionData, transformer, lookupElementFactory) {
    companion object {
        /**
         * Shared default instance, and the one every pair in Config.completion uses.
         */
        val INSTANCE: ConfigCompletion = ConfigCompletion()
    }
}
