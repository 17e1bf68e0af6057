// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
@file:JvmName("ActionsKt")
package com.intellij.openapi.application

/** Schedules [block] on the UI thread. */
inline fun invokeLater(modalityState: ModalityState? = null, crossinline block: () -> Unit) {
    ApplicationManager.getApplication().invokeLater({ block() }, modalityState ?: ModalityState.defaultModalityState())
}

/** Runs [runnable] now when on the UI thread, else schedules it there. */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
    val application = ApplicationManager.getApplication()
    if (application.isDispatchThread) runnable() else application.invokeLater(runnable, modalityState ?: ModalityState.defaultModalityState())
}

inline fun <T> runReadAction(crossinline runnable: () -> T): T = runnable()

@Suppress("UNCHECKED_CAST")
inline fun <T> runUndoTransparentWriteAction(crossinline runnable: () -> T): T {
    var result: Any? = null
    ApplicationManager.getApplication().runWriteAction { result = runnable() }
    return result as T
}
