package com.selvotec.plugin.extension.settings

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VFileProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.IdFilter
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.blade.BladeSettings
import host.HostApplication
import host.HostProject
import java.io.File

/** The stand-in host as the IDE has it for a Laravel project in [root]: its files on disk, EmptyLaravelProject's modules and PHP index, a file index the test fills; test fixture only. */
object TestProject {
    fun create(root: File, vararg extensions: Pair<String, Any>): LaravelIdeaSettings {
        val application = HostApplication.setUp()
        application.registerService(LocalFileSystem::class.java.name, DiskFileSystem::class.java.name)
        application.registerService(ActionManager::class.java.name, Actions::class.java.name)
        application.registerService(FileBasedIndex::class.java.name, Index::class.java.name)
        extensions.forEach { (point, extension) -> application.extensionArea.getExtensionPoint<Any>(point).registerExtension(extension) }
        val project = HostProject("app", root.path)
        project.registerService(ModuleManager::class.java.name, EmptyLaravelProject.NoModules::class.java.name)
        project.registerService(BladeSettings::class.java.name, BladeSettings::class.java.name)
        project.registerService(PhpIndex::class.java.name, EmptyLaravelProject.NoPhpClasses::class.java.name)
        return LaravelIdeaSettings.getInstance(project)
    }

    val index: Index get() = FileBasedIndex.getInstance() as Index

    fun file(path: File): VirtualFile = DiskFile(path)

    class Index : FileBasedIndex() {
        private val entries = linkedMapOf<Pair<String, Any?>, MutableList<Pair<VirtualFile, Any?>>>()
        val asked = mutableListOf<Any?>()

        fun <K, V> put(id: ID<K, V>, key: K, file: VirtualFile, value: V) {
            entries.getOrPut(id.name to key) { mutableListOf() } += file to value
        }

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

    class Actions : ActionManager() {
        val actions = linkedMapOf<String, AnAction>()
        override fun getAction(actionId: String) = actions[actionId]
        override fun registerAction(actionId: String, action: AnAction, pluginId: PluginId) { actions[actionId] = action }
        override fun unregisterAction(actionId: String) { actions.remove(actionId) }
        override fun getActionIdList(idPrefix: String) = actions.keys.filter { it.startsWith(idPrefix) }
        override fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar? = null
    }

    class DiskFileSystem : LocalFileSystem() {
        override fun findFileByPath(path: String): VirtualFile? = File(path).takeIf { it.exists() }?.let { DiskFile(it) }
        override fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)
    }

    private class DiskFile(val file: File) : VirtualFile() {
        override fun getName(): String = file.name
        override fun getPath(): String = file.path
        override fun isDirectory() = file.isDirectory
        override fun getParent(): VirtualFile? = file.parentFile?.let { DiskFile(it) }
        override fun getChildren(): Array<VirtualFile> = file.listFiles().orEmpty().sorted().map { DiskFile(it) }.toTypedArray()
        override fun `is`(property: VFileProperty) = false
        override fun contentsToByteArray() = file.readBytes()
        override fun setBinaryContent(content: ByteArray) = file.writeBytes(content)
        override fun getFileSystem(): VirtualFileSystem = LocalFileSystem.getInstance()
        override fun isValid() = file.exists()
        override fun isWritable() = file.canWrite()
        override fun getLength() = file.length()
        override fun getTimeStamp() = file.lastModified()
        override fun getInputStream() = file.inputStream()
        override fun refresh(asynchronous: Boolean, recursive: Boolean) {}
        override fun delete(requestor: Any?) { file.delete() }
        override fun createChildData(requestor: Any?, name: String): VirtualFile = DiskFile(File(file, name).apply { createNewFile() })
        override fun createChildDirectory(requestor: Any?, name: String): VirtualFile = DiskFile(File(file, name).apply { mkdir() })
        override fun equals(other: Any?) = other is DiskFile && other.file == file
        override fun hashCode() = file.hashCode()
    }
}
