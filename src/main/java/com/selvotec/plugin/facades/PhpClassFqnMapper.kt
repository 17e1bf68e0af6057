/*
 * Converts a PhpClass to the Fqn type by passing its fqn string through toFqn.
 */
package com.selvotec.plugin.facades

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn

internal object PhpClassFqnMapper : (PhpClass) -> Fqn {
    override fun invoke(phpClass: PhpClass): Fqn {
        return phpClass.fqn.toFqn()
    }
}
