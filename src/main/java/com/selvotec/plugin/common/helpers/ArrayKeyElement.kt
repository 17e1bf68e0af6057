/*
 * Pairs a string array key with the PSI element it came from.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement

data class ArrayKeyElement(
    val key: String,
    val element: PsiElement
)
