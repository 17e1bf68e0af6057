/*
 * Gives the range inside a quoted PHP string or XML attribute value, without its first and last
 * characters.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.util.TextRange
import com.intellij.psi.xml.XmlAttributeValue
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

/**
 * Length 5 gives 1..4. The end is clamped to 1, so start never exceeds end.
 */
fun StringLiteralExpression.getContentTextRange() = TextRange(1, (this.textLength - 1).coerceAtLeast(1))

fun XmlAttributeValue.getContentTextRange() = TextRange(1, (this.textLength - 1).coerceAtLeast(1))
