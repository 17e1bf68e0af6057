/*
 * Carries an artisan prefix and a manual-input flag and copies them, once per project, into the
 * per-project storage in Terminal.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.FixedClass

@FixedClass
class RunConsoleSettings {

    companion object {
        // Rejects prefixes containing shell metacharacters.
        fun isSafePrefix(prefix: String): Boolean {
            // For example, "php artisan" has no match and passes, but "php artisan && ls" matches
            // '&' and is rejected.
            val pattern = "[;|&`$()><\\n\\r!{}\\\\]".toRegex()
            return !pattern.containsMatchIn(prefix)
        }
    }

    var artisanPrefix: String = "php artisan"

    var showAdditionalManualInput: Boolean = false

    fun moveSettings(project: Project) {
        RunOnceUtil.runOnceForProject(project, "selvotec.move_run_console_settings") {
            // The default is skipped because Terminal already falls back to "php artisan"; a
            // prefix that fails the check is not copied.
            if (artisanPrefix != "php artisan" && isSafePrefix(artisanPrefix)) {
                Terminal.setArtisanPrefix(project, artisanPrefix)
            }
            // Only true is copied, since false is already the Terminal default.
            if (showAdditionalManualInput) {
                Terminal.setShowAdditionalInput(project, true)
            }
        }
    }

}
