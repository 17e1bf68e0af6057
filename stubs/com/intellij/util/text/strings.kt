// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("StringsKt")
package com.intellij.util.text

fun String?.nullize(nullizeSpaces: Boolean = false): String? =
    if (this == null || (if (nullizeSpaces) isBlank() else isEmpty())) null else this
