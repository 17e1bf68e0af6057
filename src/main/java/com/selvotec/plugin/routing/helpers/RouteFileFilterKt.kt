/*
 * A path counts as a route file when it contains "routes", ignoring case.
 */
@file:JvmName("RouteFileFilterKt")

package com.selvotec.plugin.routing.helpers

import com.intellij.openapi.vfs.VirtualFile

fun VirtualFile.isRouteFile() = this.path.isRouteFile()

fun String.isRouteFile() = this.contains("routes", true)
