/*
 * Creates an Inertia page file from a chosen page directory and a page name, fills the page
 * library's template, writes the file and opens it in the editor. generateCode resolves the
 * Inertia package service, then the directory entry and the project folder that match the module
 * name, and splits the page name into a subdirectory and a file name. The page, layout and
 * TypeScript parameter maps are merged into one set of template parameters. The file is created
 * under the resolved folder and then handed to the class file factory to open.
 */
package com.selvotec.plugin.packages.inertia.generation

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.StaticDirectoryProvider
import com.selvotec.plugin.generation.classFactories.ClassFileFactory
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.packages.inertia.InertiaPackage
import com.selvotec.plugin.packages.inertia.InertiaPageLibrary
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getDirName

class InertiaPageCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {
    private val fileFactory = ClassFileFactory(
        generationClassName,
        generationSettings,
        settings,
    )

    override fun generateCode() {
        val inertiaPackage = settings.project.getService(InertiaPackage::class.java)
            ?: throw CodeGenerationFailed("Could not find InertiaJS package")

        // The directory entry must match the module name exactly, and the project folder must also
        // exist; if either is missing, generation stops with CodeGenerationFailed.
        val pageDirectory = inertiaPackage.directories.firstOrNull { it.path == generationClassName.moduleName }
            ?: throw CodeGenerationFailed("Could not find '${generationClassName.moduleName}' directory")

        val pageVirtualDirectory = settings.getProjectFile(generationClassName.moduleName)
            ?: throw CodeGenerationFailed("Could not find '${generationClassName.moduleName}' directory")

        val pageName = pageDirectory.purifyPageName(generationClassName.className)
            .changeAllDelimitersTo('/').clearFileName()

        val library = inertiaPackage.pages.library

        // Get all in directory path except for the file name
        val directoryName = pageName.getDirName()

        // Leave only file name
        val fileNameWithoutExtension = pageName.removePrefix(directoryName).clearFileName()

        // The file suffix comes from the package's page settings, so the template's file name and
        // the created file share the same extension.
        val fileName = fileNameWithoutExtension + inertiaPackage.pages.fileSuffix

        val templateParameters = mapOf(
            "PAGE_NAME" to fileNameWithoutExtension,
            "LIBRARY_NAME" to library.libraryImportString
        )

        // With Kotlin's map plus operator, the right-hand map wins when two maps share a key, so
        // the layout and TypeScript entries take precedence over the base page parameters.
        val code = ClassFileTemplate.getTemplateCode(
            library.template,
            settings,
            fileName,
            templateParameters + getLayoutParameters(
                inertiaPackage,
                directoryName
            ) + getTypescriptParameters(library)
        )


        val file = ClassFileFactory.createFile(
            directoryName,
            fileName,
            code,
            StaticDirectoryProvider(
                settings,
                pageVirtualDirectory
            ),
            true
        )
        fileFactory.openFileInEditor(file)
    }

    private fun getLayoutParameters(inertiaPackage: InertiaPackage, directoryName: String): Map<String, String> {
        // If the option is missing or is not a String, the page gets no layout, the same as
        // choosing the "<Empty>" entry.
        val layout = generationClassName.options["createInertiaPage.directory"] as? String
            ?: return emptyLayoutParameters()
        if (layout == "<Empty>") return emptyLayoutParameters()
        // When the package forces the layout name, the component is always imported as "Layout".
        // Otherwise the name is taken from the layout path, with '@' trimmed, through
        // getAllAfter('/').
        val componentName = if (inertiaPackage.alwaysLayoutName) "Layout" else {
            layout.trim('@').clearFileName().getAllAfter('/')
        }
        // A layout starting with '@' is passed through unchanged as the import path. Any other
        // layout is made relative to the new page by climbing one "../" per directory level.
        return if (layout.startsWith('@')) {
            mapOf(
                "HAS_LAYOUT" to "1",
                "LAYOUT_PATH" to layout,
                "LAYOUT_COMPONENT" to componentName
            )
        } else {
            mapOf(
                "HAS_LAYOUT" to "1", "LAYOUT_PATH" to (if (directoryName.isEmpty()) "./" else {
                    "../".repeat(directoryName.count { it == '/' } + 1)
                }) + layout, "LAYOUT_COMPONENT" to componentName
            )
        }
    }

    /**
     * Plain pages get no lang attribute and use the runtime object form of defineProps. TypeScript
     * pages get lang="ts" and the generic type-argument form.
     */
    private fun getTypescriptParameters(library: InertiaPageLibrary) = if (!library.typescript) {
        mapOf(
            "SCRIPT_LANG" to "",
            "VUE_DEFINE_PROPS" to "defineProps({/*|*/})"
        )
    } else {
        mapOf(
            "SCRIPT_LANG" to " lang=\"ts\"",
            "VUE_DEFINE_PROPS" to "defineProps<{/*|*/}>()"
        )
    }

    /**
     * This map has no LAYOUT_PATH key, so the template gets only an empty HAS_LAYOUT and the
     * default component name.
     */
    private fun emptyLayoutParameters(): Map<String, String> = mapOf(
        "HAS_LAYOUT" to "",
        "LAYOUT_COMPONENT" to "Layout"
    )
}
