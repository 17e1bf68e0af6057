/*
 * Keeps the list of Blade directives offered to the editor, each name prefixed with @. The initial
 * list covers every version-gated directive set, by passing the largest Int as the version, plus
 * directives from all known packages whether enabled or not. updateDirectives later rebuilds the
 * list for a project from three sources: directives found in project PHP code, those for the
 * detected framework version and enabled packages, and the dynamic config.
 */
package com.selvotec.plugin.blade.directives

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.jetbrains.php.blade.lang.BladeCustomDirective
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.blade.directives.sync.BladeAwareDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeCheckedAndSelectedDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeClassDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeContextDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync
import com.selvotec.plugin.blade.directives.sync.BladeHasStackDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeIncludeIsolatedDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeJsDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladePropsDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeSessionDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeStyleDirectiveSync
import com.selvotec.plugin.blade.directives.sync.BladeViteDirectiveSync
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.LaravelPackages
import com.lorlalin.plugin_pack.strings.addPrefix

class BladeDirectives {
    /**
     * Replaced as a whole list rather than mutated, and only from inside this class.
     */
    var directives: List<BladeCustomDirective>
        private set

    init {
        directives = (
            getVersionBasedDirectives(LaravelVersion(Int.MAX_VALUE))
            + (LaravelPackages.packages + LaravelPackages.additionalSupport).filterIsInstance<HasBladeDirectives>().flatMap { it.directives }
        ).map {
            BladeCustomDirective(it.first.addPrefix('@'), it.second)
        }
    }

    fun updateDirectives(settings: LaravelIdeaSettings) {
        // Locks on this instance so two concurrent updates do not interleave their rebuilds.
        synchronized(this) {
            val result = mutableMapOf<String, BladeInjectionInfo?>()
            // The sources are merged in order into one map, so on a shared name a known directive
            // replaces a scanned one and a dynamic config entry replaces both. For example, a
            // scanned directive named foo is dropped in favour of the config's foo.
            result += BladeCustomDirectivesSearch().search(settings.project).map {
                it.key to it.value.directive
            }.toMap()
            result += getKnownDirectives(settings).toMap()

            result += settings.dynamicConfig.bladeDirectives

            directives = result.map { BladeCustomDirective(it.key.addPrefix('@'), it.value) }
        }
    }

    /**
     * Unlike init, only packages and additional support enabled in settings contribute, and the
     * version is the project's framework version.
     */
    private fun getKnownDirectives(settings: LaravelIdeaSettings): List<Pair<String, BladeInjectionInfo?>> {
        return getVersionBasedDirectives(settings.frameworkVersion())
            .plus((settings.packages.enabledPackages() + settings.packages.enabledAdditionalSupport()).filterIsInstance<HasBladeDirectives>().flatMap { it.directives })
    }

    /**
     * Each capability check that passes adds one sync object, and the result flattens their
     * directive pairs in check order. If a name occurs twice, the later pair wins once
     * updateDirectives turns the list into a map.
     */
    private fun getVersionBasedDirectives(version: LaravelVersion): List<Pair<String, BladeInjectionInfo?>> {
        val directives = mutableListOf<BladeDirectivesSync>()

        if (version.bladeComponents()) {
            directives.add(BladePropsDirectiveSync())
        }

        if (version.hasClassDirective()) {
            directives.add(BladeClassDirectiveSync())
        }

        if (version.hasStyleDirective()) {
            directives.add(BladeStyleDirectiveSync())
        }

        if (version.hasSessionDirective()) {
            directives.add(BladeSessionDirectiveSync())
        }

        if (version.hasAwareDirective()) {
            directives.add(BladeAwareDirectiveSync())
        }

        if (version.hasJsDirective()) {
            directives.add(BladeJsDirectiveSync())
        }

        if (version.hasCheckedAndSelectedDirectives()) {
            directives.add(BladeCheckedAndSelectedDirectiveSync())
        }

       if (version.hasViteDirective()) {
           directives.add(BladeViteDirectiveSync())
       }

        if (version.hasContextDirective()) {
            directives.add(BladeContextDirectiveSync())
        }

        if (version.hasHasStackDirective()) {
            directives.add(BladeHasStackDirectiveSync())
        }

        if (version.hasHasIncludeIsolatedDirective()) {
            directives.add(BladeIncludeIsolatedDirectiveSync())
        }

        return directives.flatMap {
            it.directives
        }
    }
}
