/*
 * Makes a PHP class abstract by editing its syntax tree in place. It removes any `final` keyword
 * and the whitespace right after it. It then copies the `abstract` keyword from a throwaway class
 * parsed from text and inserts it, followed by a whitespace, before the class's first child. The
 * callback is queued with `invokeLater` only after that insertion.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.application.invokeLater
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass

/**
 * Make current class abstract
 */
fun PhpClass.makeClassAbstract(successCallback: () -> Unit = {}) {
    // An already abstract class is left untouched, and the callback is never run for it.
    if (this.isAbstract) {
        return
    }
    val finalKeyword = this.node.findChildByType(PhpTokenTypes.kwFINAL)
    finalKeyword?.let {
        // The trailing whitespace goes with the keyword so that no extra blank is left in front of
        // the class keyword.
        it.treeNext?.let { next ->
            if (next.elementType == PhpTokenTypes.WHITE_SPACE) {
                next.psi.delete()
            }
        }
        it.psi.delete()
    }

    // The abstract keyword is taken from a temporary class built from text
    (PhpPsiElementFactory.createFromText(
        this.project,
        PhpClass::class.java,
        "<?php abstract class Tmp {}"
    ))?.let {
        it.node.findChildByType(PhpTokenTypes.kwABSTRACT)?.let { abstractKeyword ->
            PhpPsiElementFactory.createWhiteSpace(this.project).let { whiteSpace ->
                addAfter(whiteSpace, addBefore(abstractKeyword.psi.copy(), this.firstChild))
                invokeLater {
                    successCallback()
                }
            }
        }
    }
}
