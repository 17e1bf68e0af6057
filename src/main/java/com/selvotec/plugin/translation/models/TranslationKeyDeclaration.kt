/*
 * Links a navigatable PSI element to a translation value, file path and priority flag.
 */
package com.selvotec.plugin.translation.models

import com.intellij.psi.NavigatablePsiElement

class TranslationKeyDeclaration(
    val element: NavigatablePsiElement,
    val value: String,
    // if empty - means string key
    val filePath: String,
    val prioritized: Boolean = false,
)
