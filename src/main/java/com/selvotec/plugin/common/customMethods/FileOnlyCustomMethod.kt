/*
 * Records every call it receives under the fixed key prefix plus "1". This marks only that the
 * call occurs, ignoring its arguments.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference

class FileOnlyCustomMethod(prefix: String) : CustomMethod(prefix) {
    fun process(
        functionReference: MethodReference,
        calls: MutableList<Pair<String, PsiElement>>
    ) {
        calls.add("$prefix${"1"}" to functionReference)
    }
}
