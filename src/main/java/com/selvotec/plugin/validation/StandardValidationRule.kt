/*
 * A validation rule that keeps the PHP method it was derived from.
 */
package com.selvotec.plugin.validation

import com.jetbrains.php.lang.psi.elements.Method

class StandardValidationRule(name: String, val method: Method, asksParameters: Boolean = false)
    : ValidationRule(name, asksParameters)
