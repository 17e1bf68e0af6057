/*
 * Holds per-project helper code options: the output directory, which model docs and members to
 * generate, facades, macros, dispatches, and the artisan commands to run after generation. Every
 * gate built on these options passes through isHelperCodeAllowed, which pairs the project switch
 * with the application-wide one.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.selvotec.plugin.extension.FixedClass

@FixedClass
class LaravelHelperCodeSettings {

    var generateHelperCode: Boolean = true

    var directory = DEFAULT_DIRECTORY
    var addDirectoryToPhpIncludePath: Boolean = true

    var modelsAddRelationMethods: Boolean = true
    var modelsCreateHighOrderCollectionProxies: Boolean = false
    var modelsAddCountProperties: Boolean = true
    /**
     * Defaults to DOCS_TARGET_HELPER; the companion also defines the two in-place target strings.
     */
    var modelsDocsTarget: String = DOCS_TARGET_HELPER
    var modelsDatabaseMetaSource: String = "migrations"

    var tablePrefixes: String = ""

    var generateMacro: Boolean = true

    var generateFacades: Boolean = true

    var generateDispatches: Boolean = true

    var postGenerationArtisanCommands: List<String> = ArrayList()

    /**
     * True only when both switches are on; a null global instance fails the == true check, so a
     * project value of true with no service gives false.
     */
    val isHelperCodeAllowed: Boolean get() {
        return generateHelperCode &&
            LaravelHelperCodeGlobalSettings.getInstance()?.generateHelperCode == true
    }

    /**
     * Turning off generation also turns this off, even when the include-path flag is set.
     */
    fun shouldAddDirectoryToPhpIncludePath() =
        addDirectoryToPhpIncludePath && isHelperCodeAllowed

    companion object {
        private const val DEFAULT_DIRECTORY = "vendor/_selvotec"
        const val DOCS_TARGET_HELPER = "helper" /*do not change*/
        const val DOCS_TARGET_IN_PLACE = "in_place" /*do not change*/
        const val DOCS_TARGET_IN_PLACE_OVERWRITE = "in_place_overwrite" /*do not change*/
    }
}
