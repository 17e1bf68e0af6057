/*
 * Checks that the known Blade directives come from the chosen framework version plus those named
 * in the dynamic config. The helper sets a version and recomputes the settings before asking
 * BladeSettings to rebuild its list. The assertions run in sequence on one settings object, so the
 * config entry added midway stays for the rest of the test.
 */
package com.selvotec.plugin.blade.directives

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class BladeDirectivesTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `the known directives follow the Laravel version, with those from ide json added`() {
        val settings = EmptyLaravelProject.settings(root = root)
        val blade = BladeSettings.getInstance(settings.project)!!
        settings.state.manualEnabled = true
        val latest = listOf(
            "@props", "@class", "@style", "@session", "@endsession", "@aware", "@js", "@checked", "@selected", "@disabled",
            "@vite", "@viteReactRefresh", "@context", "@endcontext", "@hasStack", "@includeIsolated",
        )
        // With no version chosen, every built-in directive is known, in this order.
        assertEquals(latest, blade.getBladeDirectives().map { it.name })
        assertEquals("<?php if (! \$__env->isStackEmpty(", blade.getBladeDirectives().first { it.name == "@hasStack" }.injection?.prefix)

        // Version 8.64 knows only three of them.
        assertEquals(listOf("@props", "@class", "@aware"), directives(settings, blade, 864))
        assertEquals(latest, directives(settings, blade, 1247))
        // An entry in the dynamic config adds a directive named after its key, even with a null
        // value; at 6.99 it is the only one.
        settings.dynamicConfig.bladeDirectives["datetime"] = null
        assertEquals(listOf("@datetime"), directives(settings, blade, 699))

        settings.state.manualEnabled = false
        // With manualEnabled off, no built-in directive is added at any version, and only the
        // config entry remains.
        assertEquals(listOf("@datetime"), directives(settings, blade, 1247))
    }

    /**
     * The order matters: the version is set, stopInstalling recomputes the cached version, and
     * only then does updateBladeDirectives read it.
     */
    private fun directives(settings: LaravelIdeaSettings, blade: BladeSettings, version: Int): List<String> {
        settings.state.setEnabledCalculatedManual()
        settings.state.manualFrameworkVersion = version
        settings.stopInstalling()
        blade.updateBladeDirectives(settings)
        return blade.getBladeDirectives().map { it.name }
    }
}
