/*
 * Wraps the application-level credentials service for one system name and converts string UUIDs
 * into the keys and UUID values that the service expects. Each call looks the service up again and
 * throws if it is not registered. Adding a token returns its newly generated UUID as a string, and
 * the load, delete, description and metadata calls take that same string back.
 */
package com.selvotec.plugin.common.credentials

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import java.util.UUID

class CredentialsStorageAccess (val system: String) {
    fun loadToken(uuid: String): String? {
        return getService().loadToken(credentialsKey(uuid))
    }

    fun listStoredTokens(): List<Pair<String, String>> {
        return getService().forService(system).map { it.uuid.toString() to it.description }
    }

    fun addToken(description: String, token: String): String {
        return getService().addCredentialsWithToken(system, description, token).toString()
    }

    fun deleteToken(uuid: String) {
        getService().deleteCredentials(CredentialsStorageService.Key(system, uuid))
    }

    fun updateDescription(uuid: String, desc: String) {
        getService().updateCredentialDescription(CredentialsStorageService.Key(system, uuid), desc)
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed uuid. The system name is not
     * passed on here, so metadata is found by UUID alone.
     */
    fun getMetadataValue(uuid: String, key: String, defaultValue: String = ""): String {
        return getService().getMetadataValue(UUID.fromString(uuid), key, defaultValue)
    }

    fun addMetadataValue(uuid: String, key: String, value: String, defaultValue: String = "") {
        getService().addMetadataValue(UUID.fromString(uuid), key, value, defaultValue)
    }

    fun ensureCredentialsStored(uuid: String, desc: String, metadata: Map<String, String> = emptyMap()) {
        getService().state.ensureCredentialsStored(system, UUID.fromString(uuid), desc, metadata)
    }

    /**
     * A missing service becomes a RuntimeException that reports the classloader and the client id.
     */
    private fun getService(): CredentialsStorageService {
        val cls = CredentialsStorageService::class.java
        return ApplicationManager.getApplication().getService(cls)
            ?: throw RuntimeException("Cannot find service ${cls.name} (classloader=${cls.classLoader}, client=${ClientId.currentOrNull})")
    }

    private fun credentialsKey(uuid: String) = CredentialsStorageService.Key(system, uuid)
}
