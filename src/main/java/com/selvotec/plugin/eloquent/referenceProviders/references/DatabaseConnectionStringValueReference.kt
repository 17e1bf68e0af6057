/*
 * Offers and resolves database connection names inside a string. Completion lists the root keys
 * under "database.connections" in the project's Laravel config, and resolution looks up the config
 * element for the typed key. getCompletions and getVariants both read getAllConnections, so both
 * completion paths see the same key set.
 */
package com.selvotec.plugin.eloquent.referenceProviders.references

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.laravelSettings
import icons.LaravelIcons

class DatabaseConnectionStringValueReference(
        target: CompletionTarget,
        wrapper: EloquentInfoWrapper
) : BaseEloquentModelFullStringReference(target, wrapper) {
    override fun getCanonicalText(): String = "Connection key"

    override fun getCompletions(info: EloquentInfo): Collection<String> = getAllConnections()

    /**
     * The whole literal is appended to the prefix, so "mysql" looks up
     * "database.connections.mysql".
     */
    override fun resolve(): PsiElement? =
            target.laravelSettings().config.getConfigElement("database.connections.${target.contents}")

    override fun getVariants(): Array<out Any> =
            getAllConnections()
                    .map { SimpleLookup(it, LaravelIcons.laravel) }
                    .toTypedArray()

    private fun getAllConnections(): Collection<String> =
            target.laravelSettings().config.getAllConfigRootKeys("database.connections")
}
