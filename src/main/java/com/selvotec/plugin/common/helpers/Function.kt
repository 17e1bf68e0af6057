/*
 * Reads facts from a PHP function's PSI: the first class-like return type, either inferred or
 * declared, and the string literal in its first return statement. A type counts as a class only
 * when it starts with a backslash.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

/**
 * First fully qualified class type among the function's locally inferred return types.
 */
fun Function.getReturnClassFqn(phpIndex: PhpIndex): String? {
    return getLocalType(true).getConvertedTypes(project = project, phpIndex = phpIndex)
        .firstOrNull { it.startsWith('\\') }
}


fun Function.getDeclaredReturnClassFqn(): String? {
    // Reads only the declared signature, with no inference and no index, so an untyped function
    // gives null.
    return declaredType.types.firstOrNull { it.startsWith('\\') }
}

fun Function.getFirstReturningStringValue(): String? {
    // The search is depth-first over descendants, so this can be a return inside a nested closure.
    val pr = PsiTreeUtil.findChildOfType(this, PhpReturn::class.java) ?: return null
    // Only a literal that is a direct child of the return counts, so return 'a' . $b yields null.
    val expression = PsiTreeUtil.getChildrenOfTypeAsList(pr, StringLiteralExpression::class.java).firstOrNull() ?: return null
    return expression.getStaticStringValue()
}
