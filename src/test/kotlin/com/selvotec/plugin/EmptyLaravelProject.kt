/*
 * Builds LaravelIdeaSettings for tests and answers the platform's file index from an in-memory
 * map. settings registers Index as the FileBasedIndex service and adds the given extensions before
 * it creates the project and its settings. After that, every index lookup the code under test
 * makes goes to Index. Tests seed the index through put, using file to get the VirtualFile that
 * owns each entry, and read asked to see which keys were looked up and in what order.
 */
package com.selvotec.plugin

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.IdFilter
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import host.HostApplication
import host.HostProject
import java.io.File
import java.nio.file.Files

/** A Laravel project on the host's stand-in (files on disk, the project folder's module, no PHP classes), with a file index the test fills; test fixture only. */
object EmptyLaravelProject {
    /** Settings of a fresh project on [root], with [extensions] (point name to extension); with [laravelVersion], the version is chosen by hand as in the settings page. */
    fun settings(
        laravelVersion: Int? = null,
        root: File = Files.createTempDirectory("app").toFile(),
        extensions: List<Pair<String, Any>> = emptyList(),
    ): LaravelIdeaSettings {
        val application = HostApplication.setUp()
        // index below casts FileBasedIndex.getInstance to Index, which holds only once this
        // registration has run.
        application.registerService(FileBasedIndex::class.java.name, Index::class.java.name)
        // Each pair names an extension point and the object added to it.
        extensions.forEach { (point, extension) -> application.extensionArea.getExtensionPoint<Any>(point).registerExtension(extension) }
        val project = HostProject("app", root.path)
        // The settings class is registered as its own implementation, so BladeSettings.getInstance
        // can find it for this project.
        project.registerService(BladeSettings::class.java.name, BladeSettings::class.java.name)
        val settings = LaravelIdeaSettings.getInstance(project)
        settings.codeGeneration.newModelUseProjectSettings = true
        if (laravelVersion != null) {
            // laravelVersion uses the numbering of getVersionNumber, major times 100 plus minor,
            // so 8_99 shows as 8.*.
            settings.state.enabledCheckType = "manual"
            settings.state.manualFrameworkVersion = laravelVersion
            settings.stopInstalling() // recalculates the cached version from the state
        }
        return settings
    }

    val index: Index get() = FileBasedIndex.getInstance() as Index

    fun file(path: File): VirtualFile = LocalFileSystem.getInstance().findFileByPath(path.path)!!

    class Index : FileBasedIndex() {
        /**
         * Keyed by index name and data key. Each list holds the files and values put under that
         * key in call order, and the linked map keeps key order for processAllKeys.
         */
        private val entries = linkedMapOf<Pair<String, Any?>, MutableList<Pair<VirtualFile, Any?>>>()
        /**
         * Every lookup adds its key here, repeats included, and this class never clears the list.
         */
        val asked = mutableListOf<Any?>()

        /**
         * Appends, so one key can hold several files, or the same file twice.
         */
        fun <K, V> put(id: ID<K, V>, key: K, file: VirtualFile, value: V) {
            entries.getOrPut(id.name to key) { mutableListOf() } += file to value
        }

        /**
         * An unknown key gives an empty list but is still recorded in asked.
         */
        private fun <K> found(id: ID<K, *>, key: K) = entries[id.name to key].orEmpty().also { asked += key }

        override fun <K, V> getContainingFiles(indexId: ID<K, V>, dataKey: K, filter: GlobalSearchScope?) = found(indexId, dataKey).map { it.first }
        @Suppress("UNCHECKED_CAST")
        override fun <K, V> getValues(indexId: ID<K, V>, dataKey: K, filter: GlobalSearchScope?) = found(indexId, dataKey).map { it.second as V }
        @Suppress("UNCHECKED_CAST")
        override fun <K> processAllKeys(indexId: ID<K, *>, processor: Processor<in K>, project: Project?) =
            entries.keys.filter { it.first == indexId.name }.all { processor.process(it.second as K) }
        override fun <K> processAllKeys(indexId: ID<K, *>, processor: Processor<in K>, scope: GlobalSearchScope?, idFilter: IdFilter?) =
            processAllKeys(indexId, processor, null as Project?)
        override fun requestRebuild(indexId: ID<*, *>) {}
        @Suppress("UNCHECKED_CAST")
        override fun <K, V> getFileData(id: ID<K, V>, virtualFile: VirtualFile, project: Project): Map<K, V> =
            entries.filter { it.key.first == id.name }.flatMap { e -> e.value.filter { it.first == virtualFile }.map { e.key.second as K to it.second as V } }.toMap()
    }
}
