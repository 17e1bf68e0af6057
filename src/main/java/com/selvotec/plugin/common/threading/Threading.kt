/*
 * Thin top-level wrappers send plugin threading requests either to the project's
 * LaravelIdeaBackgroundService or straight to IntelliJ platform primitives: write actions,
 * non-blocking read actions, pooled threads and invokeLater. Most helpers come in pairs, where the
 * LaravelIdeaSettings overload only forwards settings.project to the Project overload, so the
 * behaviour lives in one place. The usual pattern is to compute data off the UI thread and then
 * hand the result to a continuation. Write commands turn ExceptionWithTitleAndUserMessage into a
 * warning notification and a false result instead of letting it propagate.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.NavigatablePsiElement
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import kotlinx.coroutines.Job
import org.jetbrains.ide.PooledThreadExecutor
import kotlin.time.Duration

/**
 * Выполняет запись в контексте команды. Если есть ошибка - обрабатывает и отображает ошибку
 */
fun runWriteCommand(
    project: Project,
    title: String,
    runnable: Runnable
): Boolean {
    try {
        // The write lock is taken outside the command, so the runnable runs under the lock inside
        // a command named by title, with the project passed as both project and group id.
        ApplicationManager.getApplication().runWriteAction {
            CommandProcessor.getInstance().executeCommand(
                project,
                runnable,
                title,
                project,
            )
        }
        // True is reached only when the runnable returned without throwing.
        return true
    } catch (e: ExceptionWithTitleAndUserMessage) {
        // An empty title falls back to "Operation failed". Exceptions of any other type are not
        // caught here and reach the caller.
        showNotificationWarning(project, e.title.ifEmpty { "Operation failed" }, e.userMessage)
        return false
    }
}

/**
 * Skips [runnable] if the project is already disposed, both before scheduling and when it runs
 */
inline fun invokeLaterWithDisposalCheck(project: Project?, crossinline runnable: () -> Unit) {
    // A null project never skips the runnable; only a non-null project that is already disposed
    // does.
    if (project?.isDisposed == true) return

    invokeLater {
        // The check is repeated because the project can be disposed between scheduling and the
        // moment the EDT runs the lambda.
        if (project?.isDisposed == true) return@invokeLater

        runnable()
    }
}


// SmartModal

/**
 * Runs [getData] via the background service with a modal title and then passes the result to [processData] in UI
 */
fun <T> runInModalAndThenUi(
    settings: LaravelIdeaSettings,
    title: String,
    getData: () -> T,
    processData: (T) -> Unit
) = runInModalAndThenUi(settings.project, title, getData, processData)


fun <T> runInModalAndThenUi(
    project: Project,
    title: String,
    getData: () -> T,
    processData: (T) -> Unit
) {
    // The service is looked up on each call through the project-level service container; the
    // title, producer and consumer are passed through unchanged.
    project.service<LaravelIdeaBackgroundService>().runInModalAndThenUi(title, getData, processData)
}

fun runInBackground(
    settings: LaravelIdeaSettings,
    title: String,
    runnable: () -> Unit
) = runInBackground(settings.project, title, runnable)

fun runInBackground(
    project: Project,
    title: String,
    runnable: () -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runInBackground(title, runnable)
}


fun runReadInBackground(
    settings: LaravelIdeaSettings,
    title: String,
    runnable: () -> Unit
) = runReadInBackground(settings.project, title, runnable)

fun runReadInBackground(
    project: Project,
    title: String,
    runnable: () -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runReadInBackground(title, runnable)
}

fun runInBackgroundSmart(
    settings: LaravelIdeaSettings,
    title: String,
    runnable: () -> Unit
) = runInBackgroundSmart(settings.project, title, runnable)

fun runInBackgroundSmart(
    project: Project,
    title: String,
    runnable: () -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runInBackgroundSmart(title, runnable)
}

fun runSmartRead(
    settings: LaravelIdeaSettings,
    runnable: () -> Unit
) = runSmartRead(settings.project, runnable)

fun runSmartRead(
    project: Project,
    runnable: () -> Unit
) {
    // Unlike the neighbouring helpers, this variant takes no title.
    project.service<LaravelIdeaBackgroundService>().runSmartRead(runnable)
}

/**
 * Runs [getData] in smart mode with progress reporting, then [processData] with the result
 */
fun <T> runInBackgroundSmartWithProgress(
    project: Project,
    title: String,
    getData: (progressTextReporter: ProgressTextReporter) -> T,
    processData: (data: T, progressTextReporter: ProgressTextReporter) -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runInBackgroundSmartWithProgress(title, getData, processData)
}

/**
 * Like [runInBackgroundSmartWithProgress], but delegates to the read variant of the background service
 */
fun <T> runInBackgroundReadWithProgress(
    project: Project,
    title: String,
    getData: (progressTextReporter: ProgressTextReporter) -> T,
    processData: (data: T, progressTextReporter: ProgressTextReporter) -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runInBackgroundReadWithProgress(title, getData, processData)
}

fun <T> runSmartAndThenUi(
    settings: LaravelIdeaSettings,
    getData: () -> T,
    runnable: suspend (data: T) -> Unit
) = runSmartAndThenUi(settings.project, getData, runnable)

fun <T> runSmartAndThenUi(
    project: Project,
    getData: () -> T,
    runnable: suspend (data: T) -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runSmartAndThenUi(getData, runnable)
}

// Navigation

fun runFindAndNavigate(
    settings: LaravelIdeaSettings,
    elementDescription: String,
    getNavigatable: () -> (NavigatablePsiElement?)
) = runFindAndNavigate(settings.project, elementDescription, getNavigatable)

/**
 * Finds the element in smart mode and then navigates to it, or shows an error if it was not found
 */
fun runFindAndNavigate(
    project: Project,
    elementDescription: String,
    getNavigatable: () -> (NavigatablePsiElement?)
) {
    // The lookup goes through the service's smart path, and the lambda receives its result. A null
    // result produces an error notification naming elementDescription; otherwise navigate(true)
    // opens the element and requests focus.
    runSmartAndThenUi(project, getNavigatable) {
        if (it == null) {
            showNotificationError(project, "Cant navigate to element", "Element not found: $elementDescription")
        } else {
            it.navigate(true)
        }
    }
}

// Primitive threading coroutines

/**
 * Runs [runnable] repeatedly with the given [period]
 */
fun runPeriodically(
    project: Project,
    period: Duration,
    runnable: suspend () -> Unit
): Job {
    // The returned Job is the only handle for stopping the repeated runs, so callers that need to
    // end them must keep it.
    return project.service<LaravelIdeaBackgroundService>().runPeriodically(period, runnable)
}

fun <T> runInBackgroundThenUi(
    settings: LaravelIdeaSettings,
    getData: () -> T,
    processInUI: (data: T) -> Unit
) = runInBackgroundThenUi(settings.project, getData, processInUI)

fun <T> runInBackgroundThenUi(
    project: Project,
    getData: () -> T,
    processInUI: (data: T) -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runInBackgroundThenUi(getData, processInUI)
}

/**
 * Runs [getData] with a progress titled [title], then passes the result to [processData]
 */
fun <T> runWithProgressThenUi(
    project: Project,
    title: String,
    getData: () -> T,
    processData: suspend (data: T) -> Unit
) {
    // The project is passed again to the service method alongside the title and both callbacks.
    project.service<LaravelIdeaBackgroundService>().runWithProgressThenUi(project, title, getData, processData)
}

/**
 * Runs [runnable] once after the given [delay]
 */
fun runAfter(
    settings: LaravelIdeaSettings,
    delay: Duration,
    runnable: suspend () -> Unit
) = runAfter(settings.project, delay, runnable)


fun runAfter(
    project: Project,
    delay: Duration,
    runnable: suspend () -> Unit
) {
    project.service<LaravelIdeaBackgroundService>().runAfter(delay, runnable)
}


fun runReadActionSync(
    runnable: () -> Unit
) {
    // executeSynchronously blocks the calling thread until the read action finishes. A
    // non-blocking read action can be restarted when a write action interrupts it, so the runnable
    // may execute more than once.
    ReadAction.nonBlocking { runnable() }.executeSynchronously()
}


fun <T> runReadActionSyncWithResult(
    runnable: () -> T
): T {
    // This is the same as runReadActionSync, except that the value from the last completed run is
    // returned to the caller.
    return ReadAction.nonBlocking { runnable() }.executeSynchronously()
}


fun <T> runReadActionFinishInEdt(
    runnable: () -> T,
    inEdt: (T) -> Unit
) {
    // The modality is captured when this function is called, so inEdt waits until that modality
    // allows it. The read computation itself runs on PooledThreadExecutor, so the caller is not
    // blocked.
    ReadAction.nonBlocking { runnable() }
        .finishOnUiThread(ModalityState.current()) { inEdt(it) }
        .submit(PooledThreadExecutor.INSTANCE)
}

fun <T> runNetworkCallThenUi(
    getData: () -> T,
    processInUI: (data: T) -> Unit
) {
    // getData runs on a pooled thread without a read action, which fits blocking I/O but not PSI
    // access. If it throws, processInUI is never scheduled.
    ApplicationManager.getApplication().executeOnPooledThread {
        val it = getData()

        // This uses plain invokeLater, with no project disposal check.
        invokeLater {
            processInUI(it)
        }
    }
}

/**
 * Returns ModalityState.nonModal()
 */
fun getNonModalModalityState(): ModalityState {
    return ModalityState.nonModal()
}

fun checkProcessCancelled() {
    // This throws ProcessCanceledException when the current progress has been cancelled. Long
    // loops inside background tasks call it so they stop promptly.
    ProgressManager.checkCanceled()
}
