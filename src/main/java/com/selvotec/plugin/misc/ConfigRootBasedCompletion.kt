/*
 * Base for completions whose values are the config keys under a fixed prefix. complete reads the
 * keys, removes those the DuplicateFinder reports for the target, and adds one lookup per
 * remaining key. getGotoTargets joins the prefix and the target's text into a full config path to
 * resolve navigation.
 */
package com.selvotec.plugin.misc

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.config.ConfigCompletionData

abstract class ConfigRootBasedCompletion(
    private val prefix: String,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
    private val recursive: Boolean = false,
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // The set difference removes every key that equals a reported duplicate; with
        // EmptyDuplicateFinder, all keys stay.
        val values = keys(context) - duplicateFinder.findDuplicates(target)

        for (key in values) {
            set.addElement(lookupElementFactory.create(CompletionString(key), target))
        }
    }

    private fun keys(context: CompletionContext): Collection<String> {
        // recursive picks the method that reads keys at any depth under the prefix; otherwise only
        // its direct keys are read.
        return if (recursive) {
            context.settings.config.getAllConfigRootKeysRecursive(prefix)
        } else {
            context.settings.config.getAllConfigRootKeys(prefix)
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        // For prefix cache.stores and target text redis, the looked-up path is cache.stores.redis.
        return ConfigCompletionData.getGotoTargets("$prefix.${target.contents}", context)
    }
}
