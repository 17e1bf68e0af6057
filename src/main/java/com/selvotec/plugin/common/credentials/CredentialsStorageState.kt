/*
 * Keeps a list of credential records, each holding a service name, a description, a random UUID
 * and a string metadata map. addCredentials creates a record and returns its UUID. The other
 * methods use that UUID to find, rename, remove or annotate the record, and an unknown UUID
 * changes nothing. The nested converter writes each UUID as text for XML.
 */
package com.selvotec.plugin.common.credentials

import com.intellij.util.xmlb.Converter
import com.intellij.util.xmlb.annotations.Attribute
import com.selvotec.plugin.extension.FixedClass
import java.util.UUID

/**
 * Stores non-sensitive information about known API credentials.
 */
@FixedClass
class CredentialsStorageState {
    /**
     * Every method shares this list; one service may own several records.
     */
    var knownCredentials: MutableList<KnownCredentials> = mutableListOf()

    fun addCredentials(forService: String, description: String): UUID {
        // Each call makes a fresh UUID, so adding the same service twice gives two records.
        val uuid = UUID.randomUUID()
        knownCredentials.add(KnownCredentials(forService, description, uuid))
        return uuid
    }

    fun forgetCredentials(uuid: UUID) {
        // An unknown UUID leaves the list unchanged.
        knownCredentials.removeIf { it.uuid == uuid }
    }

    fun forService(forService: String): List<KnownCredentials> =
        knownCredentials.filter { it.service == forService }

    fun updateDescription(uuid: UUID, newDescription: String) {
        knownCredentials
            .firstOrNull { it.uuid == uuid }
            ?.also {
                it.description = newDescription
            }
    }

    fun ensureCredentialsStored(service: String, uuid: UUID, description: String, metadata: Map<String, String>) {
        val knownCredential = knownCredentials.firstOrNull() { it.uuid == uuid }

        if (knownCredential != null) {
            return
        }
    }

    fun addMetadataValue(uuid: UUID, key: String, value: String, defaultValue: String) {
        knownCredentials.firstOrNull { it.uuid == uuid }
            ?.also {
                // Storing the default removes the key instead: addMetadataValue(id, "k", "x", "x")
                // drops "k", and getMetadataValue(id, "k", "x") still returns "x".
                when (value) {
                    defaultValue -> it.metadata.remove(key)
                    else -> it.metadata[key] = value
                }
            }
    }

    /**
     * A missing record or key yields defaultValue.
     */
    fun getMetadataValue(uuid: UUID, key: String, defaultValue: String): String =
        knownCredentials.firstOrNull { it.uuid == uuid }
            ?.metadata?.get(key)
            ?:defaultValue

    // Default values give a no-argument constructor for XML serialization
    @FixedClass
    data class KnownCredentials(
        var service: String = "",
        var description: String = "",
        @Attribute(converter = UUIDConverter::class)
        var uuid: UUID = UUID.randomUUID(),
        var metadata: MutableMap<String, String> = mutableMapOf(),
    )

    class UUIDConverter : Converter<UUID>() {
        override fun fromString(value: String): UUID? {
            // A malformed string makes UUID.fromString throw IllegalArgumentException.
            return UUID.fromString(value)
        }

        override fun toString(value: UUID): String {
            return value.toString()
        }
    }
}
