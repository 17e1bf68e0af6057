/*
 * Checks how ide.json files are read into the settings' dynamic config: the one in the project
 * root and those under vendor packages. Each test writes its files into a temp project, registers
 * the custom config completion contributor and calls updateWithoutIndices. It then inspects what
 * the dynamic config holds, including an action registered for a code generation.
 */
package com.selvotec.plugin.extension.customConfig

import com.intellij.openapi.actionSystem.ActionManager
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.common.psi.method.completions.EmptyStringInParameterListCompletion
import com.selvotec.plugin.extension.customConfig.models.completion.StandardCustomConfigCompletionContributor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class LaravelCustomConfigTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `ide json files of the project and its packages fill the dynamic config, paths are taken from the file's folder, a file with a null is dropped`() {
        // The root file defines a parameter completion, one code generation with a stub template,
        // and a Blade component with a view path.
        File(root, "ide.json").writeText(
            """{
              "${'$'}schema": "https://example.test/ide.schema.json",
              "completions": [{"complete": "routeName", "condition": [{"methodNames": ["goTo"], "parameters": [1]}]}],
              "codeGenerations": [{"id": "acme.action", "name": "Action", "classSuffix": "Action",
                "files": [{"appNamespace": "Actions", "directory": "app/Actions", "template": {"type": "stub", "path": "stubs/action.stub"}}]}],
              "blade": {"components": {
                "list": [{"name": "alert", "namespace": "ui", "className": "\\App\\View\\Alert"}],
                "viewPaths": [{"path": "resources/views/ui", "prefix": "ui-"}]}}
            }""",
        )
        File(root, "vendor/acme/broken").mkdirs()
        // This file has a null value, so none of its entries, broken.gen included, reach the
        // config.
        File(root, "vendor/acme/broken/ide.json").writeText(
            """{"unknownKey": {"a": 1}, "codeGenerations": [{"id": "broken.gen", "files": [{"directory": "x"}]}], "blade": null}""",
        )
        File(root, "vendor/acme/ui").mkdirs()
        // A relative path is read from the file's own folder; a path starting with a slash is read
        // from the project root.
        File(root, "vendor/acme/ui/ide.json").writeText(
            """{"blade": {"components": {"viewPaths": [{"path": "views", "namespace": "acme"}, {"path": "/resources/views/shared"}]}}}""",
        )
        // The contributor is registered under the extension point, so completion entries are
        // parsed.
        val settings = EmptyLaravelProject.settings(root = root, extensions = listOf("com.selvotec.plugin.customConfigCompletionContributor" to StandardCustomConfigCompletionContributor()))

        settings.customConfig.updateWithoutIndices()

        val dynamic = settings.dynamicConfig
        // Only the root file's generation is present.
        assertEquals(listOf("acme.action"), dynamic.codeGenerations.map { it.id })
        // Each generation also registers an action whose id is a fixed prefix plus the generation
        // id, and whose text is "Laravel: " plus the name.
        val action = ActionManager.getInstance().getAction("com.selvotec.plugin.generation.create.acme.action")
        assertEquals("Laravel: Action", action?.templatePresentation?.text)
        // A component's name is its namespace, ::, and its name.
        assertEquals(listOf("ui::alert" to "\\App\\View\\Alert"), dynamic.bladeComponentsList.map { it.first.getClearedName() to it.second })
        // The root file's paths come before the package's, and a missing namespace or prefix
        // becomes empty.
        assertEquals(
            listOf("resources/views/ui||ui-", "vendor/acme/ui/views|acme|", "resources/views/shared||"),
            dynamic.bladeComponentRoots.map { "${it.path}|${it.namespace}|${it.prefix}" },
        )
        // The single condition of the single completion entry gives one parameter completion.
        assertEquals(1, dynamic.completion.parameterCompletions.size)
    }

    @Test
    fun `a place completed only in a method's returned array keeps its completion`() {
        File(root, "ide.json").writeText(
            """{"completions": [{"complete": "routeName", "condition": [{"place": "returnArrayValue", "methodNames": ["routes"]}]}]}""",
        )
        val settings = EmptyLaravelProject.settings(root = root, extensions = listOf("com.selvotec.plugin.customConfigCompletionContributor" to StandardCustomConfigCompletionContributor()))

        settings.customConfig.updateWithoutIndices()

        // A returnArrayValue place keeps a real completion instead of the empty-string fallback.
        assertFalse(settings.dynamicConfig.completion.completion is EmptyStringInParameterListCompletion)
    }
}
