/*
 * Holds one provider instance that the contributor uses for both completion and navigation.
 */
@file:JvmName("IdeJsonCompletionContributorKt")

package com.selvotec.plugin.extension.customConfig.completions

internal val ideJsonCompletionProvider = IdeJsonCompletionProvider()
