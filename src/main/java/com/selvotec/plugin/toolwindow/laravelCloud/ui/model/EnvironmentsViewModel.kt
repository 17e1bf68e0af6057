/*
 * Holds the state behind a Laravel Cloud environments panel and pushes changes to registered
 * listeners. That state is a settings-backed API client, the fetched environment list, the
 * selected environment id and a load status. init builds the client off the UI thread from the
 * stored token and application id, then calls loadEnvironments. loadEnvironments fetches and sorts
 * the list and schedules another load every five seconds while any deployment is unfinished.
 * fetchDeploymentLogs uses a shared map of deployment id to fetch time to throttle requests, and
 * re-polls every three seconds while the selected environment's deployment runs. Listeners are
 * matched by the callback interface they implement, so one object can receive several kinds of
 * event.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui.model

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.runAfter
import com.selvotec.plugin.common.threading.runInBackgroundThenUi
import com.selvotec.plugin.common.threading.runNetworkCallThenUi
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.toolwindow.laravelCloud.api.LaravelCloudApiClient
import com.selvotec.plugin.toolwindow.laravelCloud.model.Application
import com.selvotec.plugin.toolwindow.laravelCloud.model.Environment
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant

class EnvironmentsViewModel(private val project: Project) {
    private val cloudSettings = LaravelCloudSettings.getInstance(project)

    /**
     * Stays null until init, setApiToken or setApiTokenAndApplication sets it; while it is null,
     * loadEnvironments and fetchDeploymentLogs return early and getApplications returns an empty
     * list.
     */
    private var apiClient: LaravelCloudApiClient? = null
    var organizationSlug: String? = null
        private set
    var environments: List<Environment> = emptyList()
        private set
    private var selectedEnvironmentId: String? = null

    /**
     * The setter ignores a repeated value, so OnStatusChanged listeners fire only on a real
     * transition; setting LOADING while already LOADING notifies nobody.
     */
    var status: Status = Status.NOT_CONFIGURED
        set(value) {
            if (field == value) return
            field = value
            notifyListeners<OnStatusChanged> { it.onStatusChanged(value) }
        }

    /**
     * Maps a deployment id to the time its log fetch started. An entry blocks repeat fetches and
     * is removed on failure, when polling stops, or just before a scheduled refetch.
     */
    val currentFetchingDeploymentLogs: ConcurrentHashMap<String, Instant> = ConcurrentHashMap()

    /**
     * Typed as Any so any object can register; notifyListeners picks out the ones implementing the
     * interface it needs.
     */
    private val listeners = mutableListOf<Any>()

    enum class Status {
        NOT_CONFIGURED,
        LOADING,
        READY,
    }

    /**
     * Without stored settings it stays NOT_CONFIGURED and starts no background work. Otherwise the
     * token is read in the background, and a client is built only if an application id is also
     * stored.
     */
    fun init() {
        if (!cloudSettings.isInitialized()) {
            status = Status.NOT_CONFIGURED
            return
        }

        status = Status.LOADING

        runInBackgroundThenUi(
            project,
            {
                val token = cloudSettings.getApiToken(project)
                if (token != null && cloudSettings.getApplicationId() != null) LaravelCloudApiClient(token) else null
            },
            { client ->
                if (client == null) {
                    status = Status.NOT_CONFIGURED
                    return@runInBackgroundThenUi
                }

                apiClient = client
                organizationSlug = cloudSettings.getOrganizationSlug()
                loadEnvironments()
            },
        )
    }

    val applicationName: String? get() {
        return cloudSettings.getApplicationName()
    }

    val applicationSlug: String? get() {
        return cloudSettings.getApplicationSlug()
    }

    /**
     * Replaces the client but neither reloads environments nor changes status, so callers that
     * need a list must call loadEnvironments afterwards.
     */
    fun setApiToken(token: String) {
        apiClient = LaravelCloudApiClient(token)
        organizationSlug = cloudSettings.getOrganizationSlug()
    }

    fun setApiTokenAndApplication(
        token: String,
        application: Application,
    ) {
        setApiToken(token)
        cloudSettings.setApplication(application)
    }

    /**
     * Drops the token and client but leaves the environment list and selected id as they are.
     */
    fun clear() {
        cloudSettings.clearToken()
        apiClient = null
        organizationSlug = null
        status = Status.NOT_CONFIGURED
    }

    /**
     * Looked up by id in the current list, so a selected environment that vanishes after a reload
     * yields null.
     */
    val selectedEnvironment: Environment? get() {
        val id = selectedEnvironmentId ?: return null
        return environments.firstOrNull { it.id == id }
    }

    fun selectEnvironment(environment: Environment?) {
        // A non-null environment missing from the current list is ignored without notification,
        // while null clears the selection and notifies.
        if (environment != null && !environments.any { it.id == environment.id }) return

        selectedEnvironmentId = environment?.id
        notifyListeners<OnEnvironmentSelected> { it.onEnvironmentSelected(environment) }
    }

    fun changeApplication(application: Application) {
        val settings = LaravelCloudSettings.getInstance(project)
        // Choosing the application that is already stored returns here without reloading.
        if (settings.getApplicationId() == application.id) return

        settings.setApplication(application)
        loadEnvironments()
    }

    /**
     * Runs the client call directly on the caller's thread.
     */
    fun getApplications(): List<Application> =
        apiClient?.fetchApplications() ?: emptyList()

    fun loadEnvironments() {
        val currentApiClient = apiClient ?: return
        val applicationId = cloudSettings.getApplicationId() ?: return

        val oldStatus = status
        // A refresh of a list already shown as READY keeps that status, so the five-second poll
        // does not flash the loading state.
        if (environments.isEmpty() || status != Status.READY) {
            status = Status.LOADING
        }

        runNetworkCallThenUi(
            getData = {
                try {
                    // Sorted so the environment with the latest deployment date comes first.
                    environments =
                        currentApiClient.fetchEnvironments(applicationId)
                            .sortedByDescending { it.getLastDeploymentDateForSorting() }
                } catch (e: Exception) {
                    val errorMessage = e.message ?: "Unknown error"
                    showNotificationError(project, "Laravel Cloud error", "Failed to load environments: $errorMessage")
                    // Restores the status captured before this call switched to LOADING.
                    status = oldStatus
                }
            },
            processInUI = {
                // Every 5 seconds, refresh while a deployment is in progress, to update the list
                if (environments.any { !it.deploymentStatus.isFinished() }) {
                    // While any deployment is unfinished, each completed load schedules exactly
                    // one more, so polling stops once every deployment reports finished.
                    runAfter(project, 5.seconds) {
                        loadEnvironments()
                    }
                }

                status = Status.READY

                notifyListeners<OnEnvironmentsChanged> { it.onEnvironmentsChanged(environments) }

                val environment = environments.firstOrNull { it.id == selectedEnvironmentId } ?: environments.firstOrNull()
                selectEnvironment(environment)
            },
        )
    }

    /**
     * The reified type lets filterIsInstance select listeners by interface at runtime.
     */
    private inline fun <reified T> notifyListeners(callback: (T) -> Unit) = listeners.filterIsInstance<T>().forEach(callback)

    fun fetchDeploymentLogs(deploymentId: String) {
        val currentApiClient = apiClient ?: return

        val now = Clock.System.now()
        // putIfAbsent stores now only when no entry exists and otherwise returns the earlier time.
        // For example, an entry at 10s and a call at 25s gives 15s, under 30, so the call returns
        // without fetching.
        val lastTimeFetched = currentFetchingDeploymentLogs.putIfAbsent(deploymentId, now)
        // Don't fetch logs again if it was already fetched less than 30 seconds ago
        if (lastTimeFetched != null && now - lastTimeFetched < 30.seconds) return

        runNetworkCallThenUi(
            getData = {
                try {
                    currentApiClient.fetchDeploymentLogs(deploymentId)
                } catch (e: Exception) {
                    // Removing the entry on error lets the next call retry at once instead of
                    // waiting out the 30-second window.
                    currentFetchingDeploymentLogs.remove(deploymentId)

                    val errorMessage = e.message ?: "Unknown error"
                    showNotificationError(project, "Laravel Cloud error", "Failed to fetch deployment logs: $errorMessage")
                    null
                }
            },
            processInUI = { logs ->
                if (logs != null) {
                    notifyListeners<OnDeploymentLogsFetched> { it.onDeploymentLogsFetched(deploymentId, logs) }

                    // Polling continues only while this deployment belongs to the currently
                    // selected environment; selecting another environment ends it at the next
                    // pass.
                    val currentEnvironment = selectedEnvironment

                    // Every 3 seconds, refetch deployment logs to update the panel while logs are added to the deployment
                    if (currentEnvironment != null &&
                        currentEnvironment.deploymentId == deploymentId &&
                        !currentEnvironment.deploymentStatus.isFinished()
                    ) {
                        runAfter(project, 3.seconds) {
                            // The entry is removed first so the throttle check in the recursive
                            // call does not reject it.
                            currentFetchingDeploymentLogs.remove(deploymentId)
                            fetchDeploymentLogs(deploymentId)
                        }
                    } else {
                        // Clearing the entry when polling ends lets a later request fetch fresh
                        // logs without waiting 30 seconds.
                        currentFetchingDeploymentLogs.remove(deploymentId)
                    }
                }
            },
        )
    }

    /**
     * A listener can implement any of these callback interfaces and register itself through
     * addListener.
     */
    interface OnEnvironmentsChanged {
        fun onEnvironmentsChanged(environments: List<Environment>)
    }

    interface OnEnvironmentSelected {
        fun onEnvironmentSelected(environment: Environment?)
    }

    interface OnDeploymentLogsFetched {
        fun onDeploymentLogsFetched(
            deploymentId: String,
            logs: List<String>,
        )
    }

    interface OnStatusChanged {
        fun onStatusChanged(status: Status)
    }

    /**
     * Listeners sit in a plain list, so adding the same object twice makes it receive every event
     * twice.
     */
    fun addListener(listener: Any) {
        listeners.add(listener)
    }

    /**
     * Removes only the first matching occurrence of the listener.
     */
    fun removeListener(listener: Any) {
        listeners.remove(listener)
    }
}
