package com.selvotec.plugin.common.helpers

import com.intellij.openapi.util.TextRange
import com.intellij.psi.xml.XmlAttributeValue
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

val StringLiteralExpression.contentTextRange
    get() = TextRange(1, (this.textLength - 1).coerceAtLeast(1))

val XmlAttributeValue.contentTextRange
    get() = TextRange(1, (this.textLength - 1).coerceAtLeast(1))
