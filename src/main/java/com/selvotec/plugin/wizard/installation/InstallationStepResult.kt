/*
 * Outcome of one installation step, checked through wasSuccess before ComposerCreateProject moves
 * files.
 */
package com.selvotec.plugin.wizard.installation

data class InstallationStepResult(
    val wasSuccess: Boolean,
    val exitCode: Int?,
    val message: String,
    val errorException: Exception? = null
) {

    companion object {
        /**
         * Successes always carry exit code 0 and no exception.
         */
        fun success(message: String): InstallationStepResult {
            return InstallationStepResult(true, 0, message)
        }

        /**
         * Failures keep exitCode null unless the caller supplies one.
         */
        fun fail(
            message: String,
            exitCode: Int? = null,
            exception: Exception? = null
        ): InstallationStepResult {
            return InstallationStepResult(false, exitCode, message, exception)
        }
    }
}
