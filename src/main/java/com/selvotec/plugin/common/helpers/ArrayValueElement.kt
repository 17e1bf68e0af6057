/*
 * Pairs a string array value with the PSI element it came from.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement

data class ArrayValueElement(
    val value: String,
    val element: PsiElement
)
