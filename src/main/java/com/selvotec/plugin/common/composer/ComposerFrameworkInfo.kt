/*
 * Holds the result of Composer-based framework detection: whether a framework was found, its type
 * constant, its version and the full package map. The two factories fill in only the matching
 * reason field, leaving the other as an empty string. getTypeString turns a type constant into a
 * display label.
 */
package com.selvotec.plugin.common.composer

data class ComposerFrameworkInfo(
    val laravelFound: Boolean,
    val frameworkType: String,
    val frameworkVersion: Int,
    val packagesInstalled: Map<String, Int>,
    val laravelFoundReason: String = "",
    val laravelNotFoundReason: String = ""
) {
    companion object {

        const val TYPE_LARAVEL_APP = "laravel"
        const val TYPE_LUMEN = "lumen"
        const val TYPE_LARAVEL_PACKAGE = "laravel_package"

        /**
         * Create new instance for "laravel_found"
         */
        fun laravelFound(
            reason: String,
            type: String,
            version: Int,
            packages: Map<String, Int>
        ): ComposerFrameworkInfo {
            return ComposerFrameworkInfo(
                true,
                type,
                version,
                packages,
                laravelFoundReason = reason
            )
        }

        /**
         * Create new instance for "laravel_not_found"
         */
        fun laravelNotFound(
            reason: String
        ): ComposerFrameworkInfo {
            // A not-found result still carries TYPE_LARAVEL_APP, an empty package map and
            // Int.MAX_VALUE as its version, so frameworkType and frameworkVersion only mean
            // something when laravelFound is true.
            return ComposerFrameworkInfo(
                false,
                TYPE_LARAVEL_APP,
                Int.MAX_VALUE,
                mapOf(),
                laravelNotFoundReason = reason
            )
        }

        /**
         * Any string other than the three type constants maps to "Unknown".
         */
        fun getTypeString(type: String): String {
            return when (type) {
                TYPE_LUMEN -> "Lumen application"
                TYPE_LARAVEL_APP -> "Laravel application"
                TYPE_LARAVEL_PACKAGE -> "Laravel Package"
                else -> "Unknown"
            }
        }
    }
}
