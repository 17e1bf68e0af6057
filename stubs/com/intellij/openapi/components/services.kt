// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("ServicesKt")
package com.intellij.openapi.components

inline fun <reified T : Any> service(): T =
    com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
