package com.selvotec.plugin.generation

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VFileProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamespace
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapperWithChanges
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.packages.inertia.InertiaPageLibrary
import host.HostApplication
import host.HostProject
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** Generation through the bundled templates, up to the text the generator would write into the new file. */
class GenerationTemplatesTest {
    private val settings = laravelSettings()

    @Test
    fun `a controller gets its namespace, name and the single action switch`() {
        val single = classCode("createController", "Admin\\UserController", mapOf("createController.singleAction" to "1"))
        assertTrue(single.contains("namespace App\\Http\\Controllers\\Admin;"), single)
        assertTrue(single.contains("class UserController"), single)
        assertTrue(single.contains("public function __invoke(Request \$request)"), single)
        val plain = classCode("createController", "Admin\\UserController", mapOf("createController.singleAction" to ""))
        assertFalse(plain.contains("__invoke"), plain)
    }

    @Test
    fun `a feature test refreshes the database, as a PHPUnit class or a Pest test`() {
        val options = mapOf("createFeatureTest.refreshDatabase" to "1", "createTest.usePestTemplate" to "")
        val phpUnit = classCode("createFeatureTest", "Orders\\ShipOrderTest", options)
        assertTrue(phpUnit.contains("namespace Tests\\Feature\\Orders;"), phpUnit)
        assertTrue(phpUnit.contains("class ShipOrderTest"), phpUnit)
        assertTrue(phpUnit.contains("    use RefreshDatabase;"), phpUnit)
        assertTrue(phpUnit.contains("public function test_example(): void"), phpUnit)

        val pest = code(ClassFileTemplate(
            GenerationClassName("Orders\\ShipOrderTest", ROOT, options + ("createTest.usePestTemplate" to "1")),
            GenerationSettingsWrapperWithChanges(generation("createFeatureTest"), settings, "Laravel Ideal Pest Feature Test"),
            settings,
        ))
        assertTrue(pest.contains("uses(RefreshDatabase::class);"), pest)
        assertTrue(pest.contains("test('example', function () {"), pest)
    }

    @Test
    fun `a class only blade component holds its view inline`() {
        val name = GenerationClassName("forms.user-card", ROOT, mapOf("createBladeComponent.type" to "Class only"))
        val template = ClassFileTemplate(name.cloneWithNewClassName(getBladeClassNameFromTag(name.className)), generation("createBladeComponent"), settings)
        val parameters = mutableMapOf(
            "COMPONENT_TYPE" to "class",
            "VIEW_NAME" to "",
            "VIEW_TEXT" to FileTemplateManager.getInstance(settings.project).getCodeTemplate("Laravel Ideal Blade View Component").text,
            "VARIABLES" to "",
        )
        template.setTemplateParameters(parameters)
        val code = template.getTemplateCode(parameters)
        assertTrue(code.contains("namespace App\\View\\Components\\Forms;"), code)
        assertTrue(code.contains("class UserCard"), code)
        assertTrue(code.contains("return <<<'blade'\n<div>"), code)
        assertFalse(code.contains("view("), code)
    }

    @Test
    fun `an inertia vue page imports its layout and declares typed props`() {
        val library = InertiaPageLibrary.allLibraries.first { it.name == InertiaPageLibrary.VUE3 && it.typescript }
        val code = ClassFileTemplate.getTemplateCode(library.template, settings, "Index.vue", mapOf(
            "PAGE_NAME" to "Index",
            "LIBRARY_NAME" to library.libraryImportString,
            "HAS_LAYOUT" to "1",
            "LAYOUT_PATH" to "../Layouts/AppLayout",
            "LAYOUT_COMPONENT" to "AppLayout",
            "SCRIPT_LANG" to " lang=\"ts\"",
            "VUE_DEFINE_PROPS" to "defineProps<{/*|*/}>()",
        ))
        assertTrue(code.startsWith("<script setup lang=\"ts\">\nimport { Head } from '@inertiajs/vue3'\nimport AppLayout from '../Layouts/AppLayout.vue'"), code)
        assertTrue(code.contains("defineProps<{/*|*/}>()"), code)
        assertTrue(code.contains("    <AppLayout>\n        <Head title=\"Index\" />\n    </AppLayout>"), code)
    }

    /** What a class generation's dialog hands to its generator, rendered as ClassFileTemplate.generateClassCode does before it writes the file. */
    private fun classCode(generationId: String, className: String, options: Map<String, String>) =
        code(ClassFileTemplate(GenerationClassName(className, ROOT, options), generation(generationId), settings))

    private fun code(template: ClassFileTemplate): String {
        val parameters = mutableMapOf<String, String>()
        template.setTemplateParameters(parameters)
        return template.getTemplateCode(parameters)
    }

    private fun generation(id: String) = settings.initialClassGenerations().first { it.id == id }

    private fun laravelSettings(): LaravelIdeaSettings {
        HostApplication.setUp().registerService(LocalFileSystem::class.java.name, DiskFileSystem::class.java.name)
        val root = Files.createTempDirectory("shop").toFile()
        File(root, "composer.json").writeText("""{"autoload": {"psr-4": {"App\\": "app/"}}, "autoload-dev": {"psr-4": {"Tests\\": "tests/"}}}""")
        val project = HostProject("shop", root.path)
        project.registerService(FileTemplateManager::class.java.name, FileTemplateManager::class.java.name)
        project.registerService(PhpIndex::class.java.name, EmptyPhpIndex::class.java.name)
        project.registerService(ModuleManager::class.java.name, NoModules::class.java.name)
        return LaravelIdeaSettings.getInstance(project).also { it.codeGeneration.changePhpVersion(802) }
    }

    /** The local file system over java.io. */
    class DiskFileSystem : LocalFileSystem() {
        override fun findFileByPath(path: String): VirtualFile? = File(path).takeIf { it.exists() }?.let { DiskFile(it, this) }
        override fun refreshAndFindFileByPath(path: String) = findFileByPath(path)
    }

    class DiskFile(private val file: File, private val fs: DiskFileSystem) : VirtualFile() {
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

    /** A project without modules: its folder is its only root. */
    class NoModules : ModuleManager() {
        override fun getModules() = emptyArray<Module>()
    }

    /** The index of a project without PHP classes. */
    class EmptyPhpIndex : PhpIndex() {
        override fun getClassesByFQN(fqn: String) = emptyList<PhpClass>()
        override fun getAnyByFQN(fqn: String) = emptyList<PhpClass>()
        override fun getClassesByName(name: String) = emptyList<PhpClass>()
        override fun getInterfacesByName(name: String) = emptyList<PhpClass>()
        override fun getTraitsByName(name: String) = emptyList<PhpClass>()
        override fun getTraitUsages(trait: PhpClass) = emptyList<PhpClass>()
        override fun getTraitUsagesByFQN(traitFqn: String) = emptyList<String>()
        override fun getFunctionsByFQN(fqn: String) = emptyList<Function>()
        override fun getNamespacesByName(name: String) = emptyList<PhpNamespace>()
        override fun getAllChildNamespacesFqns(parentNamespaceFqn: String) = emptyList<String>()
        override fun getAllClassFqns(prefixMatcher: PrefixMatcher?) = emptyList<String>()
        override fun processAllSubclasses(fqn: String, processor: Processor<in PhpClass>) = true
        override fun processNestedTraitUsages(trait: PhpClass, visited: MutableSet<String>?, processor: Processor<in PhpClass>) = true
        override fun completeType(project: Project, type: PhpType, visited: MutableSet<String>?) = type
    }

    private companion object {
        const val ROOT = "Root App module"
    }
}
