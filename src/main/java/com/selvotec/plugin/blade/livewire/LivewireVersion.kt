/*
 * Maps a Livewire version, held as one integer, to the features and names that exist from that
 * version on. The section comments pair a minor release with the last two digits: 3.5 is 305 and
 * 3.2 is 302. Each check is a plain lower bound, so any higher value passes every earlier check.
 * Callers ask a capability question rather than comparing numbers themselves.
 */
package com.selvotec.plugin.blade.livewire

import com.selvotec.plugin.common.composer.getVersionString

/**
 * As an inline value class it wraps the Int, so passing it around usually costs no extra object.
 */
@JvmInline
value class LivewireVersion(private val version: Int) {

    fun hasThisDirective(): Boolean = version >= 103
    fun hasEntangleDirective(): Boolean = version >= 205
    fun hasJsDirective(): Boolean = version >= 207

    // Livewire 3
    fun hasLivewireScriptConfigDirective(): Boolean = version >= 300
    /**
     * Example: a version of 299 gives "Http\\Livewire" and 300 gives "Livewire".
     */
    fun rootLivewireDefaultNamespace(): String = if (version >= 300) "Livewire" else "Http\\Livewire"
    fun wireModelIsDeferredByDefault(): Boolean = version >= 300
    fun hasWireNavigateAttribute(): Boolean = version >= 300
    fun hasPersistAndTeleportAttribute(): Boolean = version >= 300
    fun supportsForms(): Boolean = version >= 300

    // Livewire 3.5
    fun hasWireCurrentAttribute(): Boolean = version >= 305
    fun hasScriptDirective(): Boolean = version >= 305

    // Livewire 4
    fun hasIslandDirective(): Boolean = version >= 400

    // Livewire 3.6
    fun hasWireShowAndTextAndCloakAttributes(): Boolean = version >= 306

    // Livewire 3.2
    val validateAttributeFqn: String get() = if (version >= 302) {
        "\\Livewire\\Attributes\\Validate"
    } else {
        "\\Livewire\\Attributes\\Rule"
    }

    // Livewire 4
    fun hasV4Structure(): Boolean = version >= 400
    fun hasSlots(): Boolean = version >= 400

    /**
     * Text formatting of the stored integer is left to getVersionString.
     */
    override fun toString(): String {
        return getVersionString(version)
    }
}
