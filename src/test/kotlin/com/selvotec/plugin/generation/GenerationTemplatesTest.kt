/*
 * Renders the bundled generation templates to the text a generator would write, and checks key
 * lines of a controller, a feature test in both styles, a class-only Blade component and an
 * Inertia Vue page. Class generations go through ClassFileTemplate. setTemplateParameters fills a
 * shared parameter map, which getTemplateCode then renders, so the two must be called in that
 * order. The project's composer.json mappings decide the namespaces asserted.
 */
package com.selvotec.plugin.generation

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapperWithChanges
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.packages.inertia.InertiaPageLibrary
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** Generation through the bundled templates, up to the text the generator would write into the new file. */
class GenerationTemplatesTest {
    /**
     * JUnit 5 makes a new test class instance for each test method, so each test gets its own temp
     * project.
     */
    private val settings = laravelSettings()

    @Test
    fun `a controller gets its namespace, name and the single action switch`() {
        // Options are keyed by generation id and option name; "1" turns an option on and "" turns
        // it off.
        val single = classCode("createController", "Admin\\UserController", mapOf("createController.singleAction" to "1"))
        // The namespace joins the controllers namespace under the app mapping with the Admin
        // folder from the class name.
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
        // Tests\Feature comes from the autoload-dev mapping of Tests to tests/.
        assertTrue(phpUnit.contains("namespace Tests\\Feature\\Orders;"), phpUnit)
        assertTrue(phpUnit.contains("class ShipOrderTest"), phpUnit)
        assertTrue(phpUnit.contains("    use RefreshDatabase;"), phpUnit)
        assertTrue(phpUnit.contains("public function test_example(): void"), phpUnit)

        // The Pest style needs both the option turned on and a settings wrapper that names the
        // other template.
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
        // The tag forms.user-card becomes the class Forms\UserCard before rendering.
        val template = ClassFileTemplate(name.cloneWithNewClassName(getBladeClassNameFromTag(name.className)), generation("createBladeComponent"), settings)
        // Given in advance, because setTemplateParameters only adds to this map: the component
        // type, an empty view name, the view text from a code template and no variables.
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
        // With the view inline, the class never calls view().
        assertFalse(code.contains("view("), code)
    }

    @Test
    fun `an inertia vue page imports its layout and declares typed props`() {
        val library = InertiaPageLibrary.allLibraries.first { it.name == InertiaPageLibrary.VUE3 && it.typescript }
        // This static variant renders the library's template straight from the given parameters,
        // without a class name.
        val code = ClassFileTemplate.getTemplateCode(library.template, settings, "Index.vue", mapOf(
            "PAGE_NAME" to "Index",
            "LIBRARY_NAME" to library.libraryImportString,
            "HAS_LAYOUT" to "1",
            "LAYOUT_PATH" to "../Layouts/AppLayout",
            "LAYOUT_COMPONENT" to "AppLayout",
            "SCRIPT_LANG" to " lang=\"ts\"",
            "VUE_DEFINE_PROPS" to "defineProps<{/*|*/}>()",
        ))
        // The layout import gains the .vue extension that LAYOUT_PATH lacks.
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

    /**
     * first throws when no generation has the id.
     */
    private fun generation(id: String) = settings.initialClassGenerations().first { it.id == id }

    private fun laravelSettings(): LaravelIdeaSettings {
        val root = Files.createTempDirectory("shop").toFile()
        // Maps App\ to app/ and Tests\ to tests/, which the namespace assertions rely on.
        File(root, "composer.json").writeText("""{"autoload": {"psr-4": {"App\\": "app/"}}, "autoload-dev": {"psr-4": {"Tests\\": "tests/"}}}""")
        // 802 is PHP 8.2, the version at which every code feature is on.
        return EmptyLaravelProject.settings(root = root).also { it.codeGeneration.changePhpVersion(802) }
    }

    private companion object {
        const val ROOT = "Root App module"
    }
}
