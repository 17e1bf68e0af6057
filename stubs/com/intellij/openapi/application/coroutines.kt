// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("CoroutinesKt")
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private val edtDispatcher: CoroutineDispatcher = Executor { SwingUtilities.invokeLater(it) }.asCoroutineDispatcher()

/** The UI thread (the Swing event thread in the stand-in). */
@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext
    get() = edtDispatcher

/** The stand-in tracks no modality in coroutine contexts. */
@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

suspend fun <T> readAction(action: () -> T): T = action()

/** Runs [action] at once: the stand-in project is never in dumb mode. */
@Suppress("UNUSED_PARAMETER")
suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()
