/*
 * Tests finding unused Blade views. Views are written into a temporary project, and the PHP and
 * Blade usage providers are registered. Usages keyed by dotted view name go into the shared index,
 * and one view is marked ignored. The test then checks the remaining map from dotted name to file.
 */
package com.selvotec.plugin.views.usages.unused

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.blade.usages.BladeViewUsages
import com.selvotec.plugin.blade.usages.BladeViewUsagesProvider
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.selvotec.plugin.views.usages.PhpViewUsagesProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class UnusedViewsTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `views that no code or template uses are listed, except kinds Laravel uses by itself and ignored ones`() {
        // welcome and users/index are used by the controller, and layouts/app by the welcome
        // template. emails/digest is ignored. components, livewire, errors and auth are excluded
        // by kind, which leaves reports/daily and users/old.
        val views = listOf(
            "welcome", "users/index", "users/old", "layouts/app", "components/button", "livewire/counter",
            "errors/404", "auth/login", "emails/digest", "reports/daily",
        )
        views.forEach { File(root, "resources/views/$it.blade.php").apply { parentFile.mkdirs() }.writeText("<div></div>") }
        File(root, "app/Http/Controllers").mkdirs()
        val controller = File(root, "app/Http/Controllers/UserController.php").apply { writeText("<?php") }
        val settings = EmptyLaravelProject.settings(root = root, extensions = listOf(
            "com.selvotec.plugin.viewUsagesProvider" to PhpViewUsagesProvider(),
            "com.selvotec.plugin.viewUsagesProvider" to BladeViewUsagesProvider(),
        ))
        // Usages are put into the index shared by the test project.
        val usages = EmptyLaravelProject.index
        usages.put(PhpViewUsages.INDEX_KEY, "welcome", EmptyLaravelProject.file(controller), emptySet())
        usages.put(PhpViewUsages.INDEX_KEY, "users.index", EmptyLaravelProject.file(controller), setOf("users"))
        usages.put(BladeViewUsages.INDEX_KEY, "layouts.app", EmptyLaravelProject.file(File(root, "resources/views/welcome.blade.php")), emptySet())
        // The ignore map is keyed by the dotted view name.
        settings.state.ignoreUnusedViews["emails.digest"] = 1L

        val unused = UnusedViews.getUnusedViews(settings)

        // Paths are cut to the name under resources/views, assuming "/" separators, and sorted for
        // a stable comparison.
        assertEquals(mapOf("reports.daily" to "reports/daily", "users.old" to "users/old"), unused.toSortedMap().mapValues { it.value.path.removePrefix(root.path + "/resources/views/").removeSuffix(".blade.php") })
    }
}
