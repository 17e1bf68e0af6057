/*
 * Marks classes with a runtime-retained annotation that carries no values, readable through
 * reflection.
 */
package com.selvotec.plugin.extension

import java.lang.annotation.ElementType

@Target(AnnotationTarget.CLASS)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@java.lang.annotation.Target(ElementType.TYPE)
annotation class FixedClass
