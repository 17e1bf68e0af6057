/*
 * Keeps credential records (UUID, description, metadata) in a persisted, non-roaming state object,
 * while the token secrets go to the platform PasswordSafe under attributes built from the service
 * and the UUID. Adding credentials first registers a record to get its UUID and then stores the
 * token under that key. Deleting clears the secret first and then drops the record. Key pairs a
 * service name with a UUID string and is what every secret-store lookup uses.
 */
package com.selvotec.plugin.common.credentials

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import java.util.UUID
import kotlin.jvm.JvmField

@Service(Service.Level.APP)
@State(
    name = "StoredCredentials",
    storages = [Storage(value = "laravel-idea-credentials.xml", roamingType = RoamingType.DISABLED)]
)
class CredentialsStorageService : PersistentStateComponent<CredentialsStorageState> {
    data class Key(
        val service: String,
        val uuid: String,
    )

    /**
     * The same object is returned by getState and filled in by loadState, so the reference handed
     * out never changes.
     */
    @JvmField
    val state = CredentialsStorageState()

    fun forService(service: String): List<CredentialsStorageState.KnownCredentials> {
        return state.forService(service)
    }

    override fun getState(): CredentialsStorageState {
        return state
    }

    override fun loadState(state: CredentialsStorageState) {
        XmlSerializerUtil.copyBean(state, this.state)
    }

    fun saveToken(token: String, credentialsKey: Key) {
        PasswordSafe.instance.set(
            credentialAttributes(credentialsKey),
            Credentials(credentialsKey.uuid, token),
            false,
        )
    }

    fun loadToken(credentialsKey: Key): String? {
        return PasswordSafe.instance.getPassword(credentialAttributes(credentialsKey))
    }

    fun deleteToken(credentialsKey: Key) {
        // Passing null credentials removes the stored secret.
        PasswordSafe.instance.set(credentialAttributes(credentialsKey), null)
    }

    fun addCredentialsWithToken(service: String, description: String, token: String): UUID {
        val uuid = state.addCredentials(service, description)
        saveToken(token, Key(service, uuid.toString()))
        return uuid
    }

    fun addMetadataValue(uuid: UUID, key: String, value: String, defaultValue: String) {
        state.addMetadataValue(uuid, key, value, defaultValue)
    }

    fun getMetadataValue(uuid: UUID, key: String, defaultValue: String): String {
        return state.getMetadataValue(uuid, key, defaultValue)
    }

    fun deleteCredentials(key: Key) {
        deleteToken(key)
        // UUID.fromString throws on a malformed uuid only after the secret above has already been
        // cleared.
        state.forgetCredentials(UUID.fromString(key.uuid))
    }

    fun updateCredentialDescription(key: Key, desc: String) {
        state.updateDescription(UUID.fromString(key.uuid), desc)
    }

    /**
     * Both the service and the UUID go into the generated service name after a fixed prefix, so
     * equal UUIDs under different services map to separate secrets.
     */
    private fun credentialAttributes(credentialsKey: Key) = CredentialAttributes(
        generateServiceName("LaravelIdea" + credentialsKey.service, credentialsKey.uuid),
        credentialsKey.uuid,
        false,
    )
}
