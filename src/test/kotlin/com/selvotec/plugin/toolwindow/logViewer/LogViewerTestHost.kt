package com.selvotec.plugin.toolwindow.logViewer

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VFileProperty
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import host.HostApplication
import host.HostProject
import java.awt.Color
import java.io.File

// What the log viewer needs of the host, as an IDE with a folder open and nothing indexed gives it:
// the local file system over java.io and a plain colour scheme, on EmptyLaravelProject's project without modules or PHP classes.

/** The plug-in's settings for a project opened on [dir]. */
fun laravelProjectOn(dir: File): LaravelIdeaSettings {
	HostApplication.setUp().apply {
		registerService(LocalFileSystem::class.java.name, DiskFileSystem::class.java.name)
		registerService(EditorColorsManager::class.java.name, PlainColors::class.java.name)
	}
	val project = HostProject("app", dir.absolutePath).apply {
		registerService(ModuleManager::class.java.name, EmptyLaravelProject.NoModules::class.java.name)
		registerService(PhpIndex::class.java.name, EmptyLaravelProject.NoPhpClasses::class.java.name)
	}
	return LaravelIdeaSettings.getInstance(project)
}

/** The text that the log viewer shows for these segments; a collapsed group as `[label: contents]`. */
fun List<ContentSegment>.shownText(): String = joinToString("") {
	when (it) {
		is ContentSegment.PlainText -> it.text
		is ContentSegment.ColoredText -> it.text
		is ContentSegment.TitleText -> it.text
		is ContentSegment.Hyperlink -> it.text
		is ContentSegment.CollapsedGroup -> "[${it.label}: ${it.segments.shownText()}]"
		is ContentSegment.Space -> ""
	}
}

private class DiskFileSystem : LocalFileSystem() {
	override fun findFileByPath(path: String): VirtualFile? = File(path).takeIf { it.exists() }?.let { DiskFile(it, this) }
	override fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)
}

private class DiskFile(private val file: File, private val fs: DiskFileSystem) : VirtualFile() {
	override fun getName(): String = file.name
	override fun getPath(): String = file.absolutePath
	override fun isDirectory() = file.isDirectory
	override fun getParent() = file.parentFile?.let { DiskFile(it, fs) }
	override fun getChildren() = file.listFiles().orEmpty().map { DiskFile(it, fs) }.toTypedArray<VirtualFile>()
	override fun `is`(property: VFileProperty) = false
	override fun contentsToByteArray() = file.readBytes()
	override fun setBinaryContent(content: ByteArray) = file.writeBytes(content)
	override fun getFileSystem() = fs
	override fun isValid() = file.exists()
	override fun isWritable() = file.canWrite()
	override fun getLength() = file.length()
	override fun getTimeStamp() = file.lastModified()
	override fun getInputStream() = file.inputStream()
	override fun refresh(asynchronous: Boolean, recursive: Boolean) {}
	override fun delete(requestor: Any?) { file.delete() }
	override fun createChildData(requestor: Any?, name: String) = DiskFile(File(file, name).apply { createNewFile() }, fs)
	override fun createChildDirectory(requestor: Any?, name: String) = DiskFile(File(file, name).apply { mkdir() }, fs)
}

private class PlainColors : EditorColorsManager() {
	override fun getGlobalScheme(): EditorColorsScheme = object : EditorColorsScheme {
		override fun getAttributes(key: TextAttributesKey) = TextAttributes()
		override fun getDefaultForeground(): Color = Color.BLACK
		override fun getDefaultBackground(): Color = Color.WHITE
	}
}
