/*
 * Schedules project work on the coroutine scope the platform gives this service, with variants
 * that add a cancellable background or modal progress indicator, wait for indexing to finish, run
 * under a read action, or move a result onto the event dispatch thread. Every entry point launches
 * a coroutine and returns at once; only runPeriodically hands back its Job. In runInModalAndThenUi
 * and runSmartAndThenUi, data is computed on Dispatchers.Default first and delivered on the EDT
 * afterwards, and an ExceptionWithTitleAndUserMessage is sent to an EDT error handler instead of
 * the result handler.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.ide.progress.withModalProgress
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration

/**
 * Project-level service: the platform injects project and cs, and coroutines launched on cs are
 * cancelled along with the service when the project is disposed.
 */
@Service(Service.Level.PROJECT)
class LaravelIdeaBackgroundService(internal val project: Project, private val cs: CoroutineScope) {

    /**
     * The call returns before process starts; process runs on Dispatchers.Default under a
     * cancellable progress labelled progressTitle.
     */
    fun runInBackground(progressTitle: String, process: () -> Unit) {
        cs.launch(Dispatchers.Default) {
            withBackgroundProgress(
                project,
                progressTitle,
                cancellable = true,
                BackgroundProcess(process)
            )
        }
    }

    fun runReadInBackground(progressTitle: String, process: () -> Unit) {
        cs.launch(Dispatchers.Default) {
            withBackgroundProgress(
                project,
                progressTitle,
                cancellable = true,
                ReadActionProcess(process)
            )
        }
    }

    /**
     * runWhenSmart delays even the launch until indexing ends, and the service itself is passed to
     * SmartReadBackgroundProgress.
     */
    fun runInBackgroundSmart(progressTitle: String, process: () -> Unit) {
        DumbService.getInstance(project).runWhenSmart {
            cs.launch(
                Dispatchers.Default,
                block = SmartReadBackgroundProgress(this, progressTitle, process)
            )
        }
    }

    fun <T> runInBackgroundSmartWithProgress(
        progressTitle: String,
        getData: (ProgressTextReporter) -> T,
        processData: (T, ProgressTextReporter) -> Unit
    ) {
        // Only the scheduling waits for smart mode; indexing can start again before the launched
        // coroutine actually runs.
        DumbService.getInstance(project).runWhenSmart {
            runInBackgroundReadWithProgress(progressTitle, getData, processData)
        }
    }

    fun <T> runInBackgroundReadWithProgress(
        progressTitle: String,
        getData: (ProgressTextReporter) -> T,
        processData: (T, ProgressTextReporter) -> Unit
    ) {
        cs.launch(Dispatchers.Default) {
            withBackgroundProgress(
                project,
                progressTitle,
                cancellable = true,
                ReportedSmartReadUiHandoff(
                    this@LaravelIdeaBackgroundService,
                    getData,
                    processData
                )
            )
        }
    }

    fun <T> runInModalAndThenUi(progressTitle: String, getData: () -> T, processData: suspend (T) -> Unit) {
        cs.launch(Dispatchers.Default) {
            // withModalProgress blocks the UI behind a modal indicator until ModalDataLoad
            // completes, and its value becomes result.
            val result: T = try {
                withModalProgress(
                    project,
                    progressTitle,
                    ModalDataLoad(
                        this@LaravelIdeaBackgroundService,
                        getData
                    )
                )
            } catch (e: ExceptionWithTitleAndUserMessage) {
                withContext(
                    Dispatchers.EDT,
                    ModalLoadErrorNotification(this@LaravelIdeaBackgroundService, e)
                )
                // Leaving the coroutine here means processData is never called after a failed
                // load.
                return@launch
            }

            withContext(Dispatchers.EDT, ModalLoadResultDelivery(processData, result))
        }
    }

    fun runSmartRead(process: () -> Unit) {
        cs.launch(Dispatchers.Default) {
            // smartReadAction waits until the project is smart and then runs process inside a read
            // action.
            smartReadAction(project, process)
        }
    }

    fun <T> runSmartAndThenUi(getData: () -> T, processData: suspend (T) -> Unit) {
        cs.launch(Dispatchers.Default) {
            val result: T = try {
                // The same smart read action as runSmartRead, but its return value is kept for
                // delivery on the EDT.
                smartReadAction(project, getData)
            } catch (e: ExceptionWithTitleAndUserMessage) {
                withContext(
                    Dispatchers.EDT,
                    SmartReadErrorNotification(this@LaravelIdeaBackgroundService, e)
                )
                return@launch
            }
            withContext(Dispatchers.EDT, SmartReadResultDelivery(processData, result))
        }
    }

    fun <T> runInBackgroundThenUi(getData: () -> T, processInUI: (T) -> Unit) {
        // ModalityState.current() is captured at call time and carried in the coroutine context,
        // so EDT work inside the block uses the caller's modality. No dispatcher is given, so the
        // coroutine uses cs's own context.
        cs.launch(
            ModalityState.current().asContextElement(),
            block = BackgroundDataUiHandoff(processInUI, getData)
        )
    }

    /**
     * This project parameter shadows the service's project property, so the handoff receives the
     * caller's project.
     */
    fun <T> runWithProgressThenUi(
        project: Project,
        title: String,
        getData: () -> T,
        processData: suspend (T) -> Unit
    ) {
        cs.launch(
            ModalityState.current().asContextElement(),
            block = ProgressIndicatedDataUiHandoff(processData, project, title, getData)
        )
    }

    fun runAfter(delay: Duration, update: suspend () -> Unit) {
        // No Job is returned, so the delayed update can be cancelled only by cancelling cs.
        cs.launch(Dispatchers.Default, block = DelayedUpdate(delay, update))
    }

    /**
     * The returned Job lets the caller stop the loop; cancelling cs also stops it.
     */
    fun runPeriodically(delay: Duration, update: suspend () -> Unit): Job {
        // Runs in any modality so that periodic updates continue while modal dialogs are open
        return cs.launch(
            Dispatchers.Default + ModalityState.any().asContextElement(),
            block = PeriodicUpdateLoop(update, delay)
        )
    }
}
