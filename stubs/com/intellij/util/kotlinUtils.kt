// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("KotlinUtilsKt")
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
