/*
 * Directive element types that stack navigation scans for; the set holds only the stack directive.
 */
@file:JvmName("BladePushCompletionKt")

package com.selvotec.plugin.blade.sections

import com.jetbrains.php.blade.psi.BladeDirectiveElementType
import com.jetbrains.php.blade.psi.BladeTokenTypes

internal val stackTypes: Set<BladeDirectiveElementType> = setOf(BladeTokenTypes.STACK_DIRECTIVE)
