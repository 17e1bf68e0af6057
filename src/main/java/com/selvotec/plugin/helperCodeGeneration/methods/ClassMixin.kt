/*
 * Adds an @mixin tag to the class PHPDoc. When shortenFqn is set, the name comes from
 * classCode.addFqn; otherwise the full name is used.
 */
package com.selvotec.plugin.helperCodeGeneration.methods

import com.selvotec.plugin.common.classNames.Fqn

internal class ClassMixin(
    classCode: ClassCode,
    private val mixinFqn: Fqn,
    private val shortenFqn: Boolean = false,
) : ClassCodePart(classCode) {
    override fun addCode() {
        classCode.phpDocCode.add("@mixin ${if (shortenFqn) classCode.addFqn(mixinFqn) else mixinFqn.value}")
    }
}
