/*
 * Hashes a string by digesting its UTF-8 bytes, then emitting two lowercase hex digits per byte.
 */
package com.selvotec.plugin.helperCodeGeneration.hash

import java.security.MessageDigest

class DigestHash(private val digest: MessageDigest) : Hash {
    override fun make(s: String): String {
        val bs = digest.digest(s.toByteArray(Charsets.UTF_8))
        return bs.joinToString(separator = "", transform = { String.format("%02x", it) })
    }
}
