// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("ContainersKt")
package com.intellij.util.containers

fun <T> Collection<T>?.nullize(): Collection<T>? = if (isNullOrEmpty()) null else this

fun <T> List<T>?.nullize(): List<T>? = if (isNullOrEmpty()) null else this

fun <T> Set<T>?.nullize(): Set<T>? = if (isNullOrEmpty()) null else this

fun <K, V> Map<K, V>?.nullize(): Map<K, V>? = if (isNullOrEmpty()) null else this

fun <T> Array<T>?.nullize(): Array<T>? = if (isNullOrEmpty()) null else this
