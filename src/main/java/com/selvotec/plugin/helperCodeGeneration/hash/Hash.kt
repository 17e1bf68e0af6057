/*
 * Abstracts string hashing. The default factory gives a SHA-256 DigestHash, or null when the JVM
 * lacks SHA-256.
 */
package com.selvotec.plugin.helperCodeGeneration.hash

import java.security.MessageDigest

interface Hash {
    fun make(s: String): String

    companion object {
        fun createDefaultHash(): Hash? {
            return runCatching { MessageDigest.getInstance("SHA-256") }
                .map { DigestHash(it) }
                .getOrNull()
        }
    }
}
