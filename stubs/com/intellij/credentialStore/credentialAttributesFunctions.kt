// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("CredentialAttributesKt")
package com.intellij.credentialStore

fun generateServiceName(subsystem: String, key: String): String = "IntelliJ Platform $subsystem — $key"
