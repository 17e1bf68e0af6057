/*
 * Keeps the per-project Laravel Cloud selection and a reference to its API token, which the
 * platform persists in laravel-idea-personal.xml. The saved state holds only the token's UUID and
 * description. The secret itself and its metadata are read through a CredentialsStorageAccess
 * built for the LaravelCloud service name. Callers get the instance via getInstance and choose an
 * application with setApplication. They check isInitialized, which needs both a token UUID and an
 * application id.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.credentials.CredentialsStorageAccess
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.toolwindow.laravelCloud.model.Application

@Service(Service.Level.PROJECT)
@State(
    name = "LaravelCloudSettings",
    storages = [Storage("laravel-idea-personal.xml")]
)
class LaravelCloudSettings : PersistentStateComponent<LaravelCloudSettings.SettingsState> {
    @FixedClass
    class SettingsState {
        var applicationId: String? = null
        var applicationName: String? = null
        var applicationSlug: String? = null
        var tokenUuid: String? = null
        var tokenDescription: String? = null
        var organizationSlug: String? = null
    }

    /**
     * loadState replaces this instance as a whole, while the setters change it in place and
     * getState hands it to the platform for saving.
     */
    private var myState = SettingsState()

    override fun getState(): SettingsState = myState

    override fun loadState(state: SettingsState) {
        myState = state
    }

    /**
     * Returns null when no token UUID is saved or the store has no token for it. Otherwise it
     * registers the credential again before returning the token, using the description (or the
     * project name) and the organization slug as metadata, with an empty string when the slug is
     * unset.
     */
    fun getApiToken(project: Project): String? {
        val uuid = myState.tokenUuid ?: return null
        val token = createTokenAccess().loadToken(uuid) ?: return null
        createTokenAccess().ensureCredentialsStored(uuid, myState.tokenDescription ?: project.name, mapOf(ORGANIZATION_SLUG to (myState.organizationSlug ?: "")))
        return token
    }

    /**
     * Reads the slug from the credential metadata rather than from myState.organizationSlug;
     * returns null when no token UUID is saved.
     */
    fun getOrganizationSlug(): String? {
        return createTokenAccess().getMetadataValue(myState.tokenUuid ?: return null, ORGANIZATION_SLUG)
    }

    fun getApplicationId(): String? = myState.applicationId

    fun setApplication(application: Application) {
        myState.applicationId = application.id
        myState.applicationName = application.name
        myState.applicationSlug = application.slug
    }

    fun getApplicationName(): String? = myState.applicationName

    fun getApplicationSlug(): String? = myState.applicationSlug

    /**
     * Also clears the application selection, so isInitialized turns false; tokenDescription and
     * organizationSlug stay in the state.
     */
    fun clearToken() {
        myState.tokenUuid = null
        myState.applicationId = null
        myState.applicationName = null
        myState.applicationSlug = null
    }

    fun isInitialized(): Boolean {
        return myState.tokenUuid != null && myState.applicationId != null
    }

    companion object {
        private const val SERVICE_NAME = "LaravelCloud"
        const val ORGANIZATION_SLUG = "organizationSlug"

        fun getInstance(project: Project): LaravelCloudSettings {
            return project.getService(LaravelCloudSettings::class.java)
        }

        /**
         * Builds a new accessor on each call, scoped to SERVICE_NAME.
         */
        fun createTokenAccess(): CredentialsStorageAccess {
            return CredentialsStorageAccess(SERVICE_NAME)
        }
    }
}
