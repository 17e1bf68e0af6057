/*
 * Marks PHP classes that extend Illuminate's View Component base.
 */
package com.selvotec.plugin.blade.components

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isExtends

val PhpClass.isBladeComponent: Boolean get() = isExtends("\\Illuminate\\View\\Component")
