/*
 * Holds the shared ExtensionPoints, backed by extension points named under the plugin id.
 */
@file:JvmName("ExtensionPointsKt")

package com.selvotec.plugin.extension.extensionPoints

internal val extensionPoints = PluginExtensionPoints("com.selvotec.plugin")
