/*
 * A Passport scope, with its optional description and definition element.
 */
package com.selvotec.plugin.packages.passport

import com.intellij.psi.PsiElement

data class LaravelPassportScope(val name: String, val description: String?, val element: PsiElement? = null)
