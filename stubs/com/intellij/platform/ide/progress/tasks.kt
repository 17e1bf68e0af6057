// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** The stand-in shows no progress UI: the action just runs. */
suspend fun <T> withBackgroundProgress(
    project: Project,
    title: String,
    cancellable: Boolean = true,
    action: suspend CoroutineScope.() -> T,
): T = coroutineScope { action() }

@JvmName("withBackgroundProgressOf")
suspend fun <T> Project.withBackgroundProgress(
    title: String,
    cancellable: Boolean = true,
    action: suspend CoroutineScope.() -> T,
): T = withBackgroundProgress(this, title, cancellable, action)

suspend fun <T> withModalProgress(
    project: Project,
    title: String,
    action: suspend CoroutineScope.() -> T,
): T = coroutineScope { action() }
