package com.selvotec.plugin.translation

import com.selvotec.plugin.translation.models.TranslationKeyDeclaration

// Declarations in the prioritized (default) language come first
class TranslationDeclarationPriorityOrder : Comparator<TranslationKeyDeclaration> {
    /**
     * Negated because false sorts before true, so prioritized declarations come first; equal flags
     * compare as 0.
     */
    override fun compare(a: TranslationKeyDeclaration, b: TranslationKeyDeclaration): Int =
        compareValues(!a.prioritized, !b.prioritized)
}
