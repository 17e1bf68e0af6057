/*
 * Works out whether a PHP project uses Laravel, Lumen or Illuminate packages, and locates a
 * composer.json that may sit below the project root. find prefers composer.lock, then the vendor
 * composer/installed.json, then composer.json, and turns the package map into a
 * ComposerFrameworkInfo. tryToFindPossiblePath scans the project's index for composer.json files,
 * shallowest first, skipping vendor copies and nested ones. Both routes share the same ordered
 * package list.
 */
package com.selvotec.plugin.common.composer

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class ComposerFrameworkFinder constructor(private val settings: LaravelIdeaSettings) {

    companion object {
        /**
         * Order decides the result, because the first listed package present wins: a project with
         * both laravel/framework and illuminate/support is reported as TYPE_LARAVEL_APP.
         */
        private val laravelPackages = listOf(
            "laravel/framework" to ComposerFrameworkInfo.TYPE_LARAVEL_APP,
            "laravel-zero/framework" to ComposerFrameworkInfo.TYPE_LARAVEL_APP,
            "laravel/lumen-framework" to ComposerFrameworkInfo.TYPE_LUMEN,
            "illuminate/support" to ComposerFrameworkInfo.TYPE_LARAVEL_PACKAGE,
            "illuminate/contracts" to ComposerFrameworkInfo.TYPE_LARAVEL_PACKAGE,
        )
    }

    fun find(): ComposerFrameworkInfo? {
        val composerJsonFile = settings.getProjectFile("composer.json")
        // A missing composer.json only ends the search here when laravelBasePath is not empty;
        // with an empty base path the lock and installed files are still tried.
        if (composerJsonFile === null && settings.state.laravelBasePath != "") {
            return ComposerFrameworkInfo.laravelNotFound("composer.json not found")
        }

        val composerLockFile = settings.getProjectFile("composer.lock")
        if (composerLockFile !== null) {
            return getFromComposerLock(composerLockFile)
        }

        // installed.json goes through the lock-file parser too, so its reason text still says
        // composer.lock.
        val composerInstalledFile = settings.getProjectFile("${settings.vendorPathDir}composer/installed.json")
        if (composerInstalledFile !== null) {
            return getFromComposerLock(composerInstalledFile)
        }

        if (composerJsonFile !== null) {
            return getFromComposerJson(composerJsonFile)
        }

        // Reached when no composer file was found and laravelBasePath is empty.
        return null
    }

    fun getVendorPath(): String {
        val composerJsonFile = settings.getProjectFile("composer.json")

        return composerJsonFile.getVendorPath()
    }

    private fun getFromComposerJson(composerJsonFile: VirtualFile): ComposerFrameworkInfo {
        val packagesInstalled = getAllPackagesInstalled(composerJsonFile)

        for (laravelPackage in laravelPackages) {
            if (packagesInstalled.containsKey(laravelPackage.first)) {
                // The version stored is the one mapped to the matched package name, not
                // necessarily laravel/framework's.
                return ComposerFrameworkInfo.laravelFound(
                    "\"${laravelPackage.first}\" found in composer.json",
                    laravelPackage.second,
                    packagesInstalled.getValue(laravelPackage.first),
                    packagesInstalled
                )
            }
        }

        return ComposerFrameworkInfo.laravelNotFound("laravel/framework not found in composer.json")
    }

    fun getFromComposerLock(file: VirtualFile): ComposerFrameworkInfo {
        val packagesInstalled = getAllPackagesInstalledFromLock(file)

        for (laravelPackage in laravelPackages) {
            if (packagesInstalled.containsKey(laravelPackage.first)) {
                return ComposerFrameworkInfo.laravelFound(
                    "\"${laravelPackage.first}\" found in composer.lock",
                    laravelPackage.second,
                    packagesInstalled.getValue(laravelPackage.first),
                    packagesInstalled
                )
            }
        }

        return ComposerFrameworkInfo.laravelNotFound("laravel/framework not found in composer.lock")
    }

    /**
     * Try to find composer.json which may be located in project subdirectory or some deep inside project
     */
    fun tryToFindPossiblePath(): String? {
        // A root that already has composer.json needs no alternative path, so null is returned.
        val rootDirectory = settings.getProjectFile("") ?: return null

        if (rootDirectory.findChild("composer.json") !== null) {
            return null
        }

        val composerJsonFiles = FilenameIndex.getVirtualFilesByName(
            "composer.json",
            true,
            ProjectScope.getProjectScope(settings.project)
        )

        // Shorter paths come first, so the shallowest Laravel project wins when several match.
        for (composerJsonFile in composerJsonFiles.sortedBy { it.path.length }) {
            val composerJsonPath = settings.getInProjectPath(composerJsonFile) ?: continue

            // Skips copies inside the vendor directory, which would otherwise match the
            // framework's own composer.json.
            if (composerJsonPath.contains("/" + settings.vendorPathDir)) {
                continue
            }

            if (isThereParentComposerFiles(rootDirectory, composerJsonFile)) {
                continue
            }

            // Only a composer.json that requires one of the listed packages is accepted.
            val packages = getAllPackagesInstalled(composerJsonFile)

            for (laravelPackage in laravelPackages) {
                if (packages.containsKey(laravelPackage.first)) {
                    // Returns the containing directory path with its trailing separator, e.g.
                    // "backend/composer.json" becomes "backend/".
                    return composerJsonPath.removeSuffix("composer.json")
                }
            }
        }

        return null
    }

    /**
     * Reports whether any directory strictly between the file's own directory and the root holds a
     * composer.json; the file's own directory is not checked.
     */
    private fun isThereParentComposerFiles(rootDirectory: VirtualFile, composerFile: VirtualFile): Boolean {
        val firstParent = composerFile.parent ?: return false
        if (firstParent == rootDirectory) {
            return false
        }

        // Starts at the grandparent, so a file directly under the root or one level below never
        // counts as nested.
        var parentFolder: VirtualFile = firstParent.parent ?: return false
        var count = 0
        while (parentFolder != rootDirectory) {
            if (parentFolder.findChild("composer.json") !== null) {
                return true
            }

            parentFolder = parentFolder.parent ?: break

            // Post-increment compares the old value, so the walk gives up and returns true on the
            // twelfth step up without reaching the root.
            if (count++ > 10) {
                return true // something went wrong
            }
        }

        return false
    }
}
