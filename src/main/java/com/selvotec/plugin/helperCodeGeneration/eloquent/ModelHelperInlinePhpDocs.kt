/*
 * Pairs a PhpClass with a list of lines, and equality compares both.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.jetbrains.php.lang.psi.elements.PhpClass

data class ModelHelperInlinePhpDocs(
    val modelClass: PhpClass,
    val lines: List<String>
)
