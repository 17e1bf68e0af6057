/*
 * Collects ide.json files from the project root, from vendor package folders and, when indices are
 * available, from the file-name index. It parses each one with Gson and registers it into a
 * freshly built dynamic config that replaces the one held in settings. updateWithoutIndices scans
 * only the root and vendor folders. update also adds indexed matches, then refreshes project
 * metadata and Blade directives.
 */
package com.selvotec.plugin.extension.customConfig

import com.google.gson.GsonBuilder
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.common.virtualFiles.getFullText
import com.selvotec.plugin.extension.customConfig.models.ConfigModel
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig

class LaravelCustomConfig(private val settings: LaravelIdeaSettings) {

    companion object {
        const val FILE_NAME = "ide.json"
    }

    fun updateWithoutIndices() {
        updateFiles(getFilesWithoutIndices())
    }

    private fun getFilesWithoutIndices(): List<VirtualFile> {
        // If the project root can't be resolved, nothing is collected, even from vendor.
        val rootDirectory = settings.getProjectFile("") ?: return listOf()

        val files = mutableListOf<VirtualFile>()
        rootDirectory.findChild(FILE_NAME)?.let { files.add(it) }

        // Vendor is scanned exactly two levels deep, e.g. vendor/a/b/ide.json.
        settings.getProjectFile(settings.vendorPath)?.let { vendorDir ->
            val packageFiles = vendorDir.children.filter { it.isDirectory }.flatMap { vendorNameDir ->
                vendorNameDir.children.filter { it.isDirectory }.mapNotNull { it.findChild(FILE_NAME) }
            }
            files.addAll(packageFiles)
        }

        return files
    }

    fun update() {
        val files = arrayListOf<VirtualFile>()

        //Project root and vendor packages
        files.addAll(getFilesWithoutIndices())

        //Config files in the whole project scope
        files.addAll(FilenameIndex.getVirtualFilesByName(FILE_NAME, GlobalSearchScope.allScope(settings.project)))

        //Config file in libraries
        val module = ModuleManager.getInstance(settings.project).modules.firstOrNull() ?: return
        // If the project has no modules, update returns before updateFiles, so the files already
        // collected are not applied.
        files.addAll(
            FilenameIndex.getVirtualFilesByName(
                FILE_NAME,
                GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
            )
        )

        // The root and vendor files are usually also found by the index, so duplicates are
        // removed.
        updateFiles(files.distinct())
        settings.projectMetadataUpdater.updateMetadata()
        val bladeSettings = BladeSettings.getInstance(settings.project)

        bladeSettings?.updateDirectivesInBackground(settings)
    }

    private fun updateFiles(files: Collection<VirtualFile>) {
        // Locking on this instance keeps two rebuilds from interleaving.
        synchronized(this) {
            val gson = GsonBuilder()
                .registerTypeAdapterFactory(PreventingNullsTypeAdapterFactory())
                .create()

            val configs = files.map {
                // Any read or parse failure, including nulls rejected by
                // PreventingNullsTypeAdapterFactory, falls back to ConfigModel.EMPTY, so one bad
                // file doesn't stop the rest.
                val configModel = try {
                    gson.fromJson(
                        it.getFullText(),
                        ConfigModel::class.java
                    )
                } catch (e: Throwable) {
                    ConfigModel.EMPTY
                }
                it to configModel
            }

            // The config is built separately and assigned only when complete, so settings never
            // holds a half-registered one.
            val newDynamicConfig = LaravelIdeaDynamicConfig()
            newDynamicConfig.init(settings)
            configs.forEach {
                val context = RegistrarContext(settings, it.first, newDynamicConfig)
                // Gson returns null for empty input, hence the safe call.
                it.second?.register(context)
            }

            settings.dynamicConfig = newDynamicConfig
            settings.dynamicConfig.finishSetup(settings)
        }
    }
}
