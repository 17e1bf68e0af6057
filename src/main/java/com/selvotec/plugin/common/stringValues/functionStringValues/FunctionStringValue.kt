/*
 * Contract for turning a PHP function call into a StringValue, using resolver and depth for nested
 * arguments; null means unresolvable.
 */
package com.selvotec.plugin.common.stringValues.functionStringValues

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver

interface FunctionStringValue {
    fun get(function: FunctionReference, resolver: StringValueResolver, depth: Int): StringValue?
}
