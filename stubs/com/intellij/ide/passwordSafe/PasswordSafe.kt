// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.application.ApplicationManager

abstract class PasswordSafe {
    abstract fun set(attributes: CredentialAttributes, credentials: Credentials?, memoryOnly: Boolean)

    abstract fun set(attributes: CredentialAttributes, credentials: Credentials?)

    abstract fun get(attributes: CredentialAttributes): Credentials?

    fun getPassword(attributes: CredentialAttributes): String? = get(attributes)?.getPasswordAsString()

    companion object {
        @JvmStatic
        val instance: PasswordSafe
            get() = ApplicationManager.getApplication().getService(PasswordSafe::class.java)
    }
}
