/*
 * Creates a Livewire component as files under a user-chosen view directory, with no class-based
 * generation involved. The typed name becomes a slash path below the view root; the last segment
 * names the component and the rest becomes directories created under the project root. In
 * single-file mode, one .blade.php holds both the PHP anonymous class and the markup. In
 * multi-file mode, a subdirectory holds separate .php and .blade.php files. Each created file is
 * then opened in the editor, and a missing root, a missing directory or a failed file creation
 * aborts with CodeGenerationFailed.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.lang.PhpLanguage
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileFactory
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.lorlalin.plugin_pack.files.createFileWithContents
import com.lorlalin.plugin_pack.files.getOrCreateSubDirectory
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.clearFileName

class LivewireFileComponentCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val settings: LaravelIdeaSettings,
    private val singleFile: Boolean,
) : CodeGenerator {
    override fun generateCode() {
        val viewName = getBladeTagNameFromClass(generationClassName.className)
        // nullize turns an empty directory option into null, so both a missing value and an empty
        // one fail with "No view root".
        val viewRoot = (generationClassName.options["createLivewireFileComponent.viewDirectory"] as String?)?.nullize()?.clearFileName()
            ?: throw CodeGenerationFailed("No view root")

        // Dots become slashes; for root "resources/views/livewire" and name "admin.user-list" this
        // gives "resources/views/livewire/admin/user-list", and viewDirectoryName becomes
        // "user-list".
        val viewNameParts = "$viewRoot/$viewName".replace('.', '/').changeAllDelimitersTo('/')
        val viewDirectoryName = viewNameParts.substringAfterLast('/')

        val rootDirectory = settings.getProjectPsiDirectory("") ?: throw CodeGenerationFailed("No root directory")
        // When the path has no slash, the component goes straight into the project root; otherwise
        // the parent path ("resources/views/livewire/admin" above) is created or reused.
        val viewDirectory = if (viewNameParts == viewDirectoryName) rootDirectory else {
            rootDirectory.getOrCreateSubDirectory(viewNameParts.removeSuffix("/$viewDirectoryName"))
        }

        val addEmoji = generationClassName.getOptionValue("createLivewireFileComponent.addEmoji", false)
        // The prefix goes on the single file's name, but in multi-file mode only on the
        // subdirectory's name.
        val viewFilePrefix = if (addEmoji) "⚡" else ""

        val psiFiles = if (singleFile) createSingleFile(viewDirectoryName, viewDirectory, viewFilePrefix) else createMultiFile(viewDirectoryName, viewDirectory, viewFilePrefix)
        // Files are opened in creation order, the PHP file before the Blade file in multi-file
        // mode.
        psiFiles.forEach { psiFile ->
            ClassFileFactory.openFileInEditor(settings, psiFile)
        }
    }

    private fun createSingleFile(viewDirectoryName: String, viewDirectory: PsiDirectory, viewFilePrefix: String): List<PsiFile> {
        val viewFilePhpName = "$viewFilePrefix$viewDirectoryName.blade.php"
        val viewFilePhpContents = getSingleFileCode()

        // reformat = false keeps the template text exactly as written; a null result means
        // creation failed and aborts generation.
        val viewFilePhp = viewDirectory.createFileWithContents(viewFilePhpName, viewFilePhpContents, BladeLanguage.INSTANCE, reformat = false) ?: throw CodeGenerationFailed("Component creation failed")
        return listOf(viewFilePhp)
    }

    private fun createMultiFile(viewDirectoryName: String, viewDirectory: PsiDirectory, viewFilePrefix: String): List<PsiFile> {
        val classViewDirectory = viewDirectory.getOrCreateSubDirectory("$viewFilePrefix$viewDirectoryName")
        val viewFilePhpName = "$viewDirectoryName.php"
        val viewFilePhpContents = getMultiFilePhpCode()

        // If this throws, no Blade file is created, but the subdirectory and anything written so
        // far remain.
        val viewFilePhp = classViewDirectory.createFileWithContents(viewFilePhpName, viewFilePhpContents, PhpLanguage.INSTANCE, reformat = false) ?: throw CodeGenerationFailed("Component creation failed")

        val viewFileBladeName = "$viewDirectoryName.blade.php"
        val viewFileBladeContents = getMultiFileBladeCode()

        val viewFileBlade = classViewDirectory.createFileWithContents(viewFileBladeName, viewFileBladeContents, BladeLanguage.INSTANCE, reformat = false) ?: throw CodeGenerationFailed("Component creation failed")

        return listOf(viewFilePhp, viewFileBlade)
    }

    private fun getSingleFileCode(): String {
        return """
            <?php

            use Livewire\Component;

            new class extends Component {
                //
            };
            ?>

            <div>
                
            </div>

        """.trimIndent().trim() + '\n'
    }

    private fun getMultiFilePhpCode(): String {
        return """
            <?php

            use Livewire\Component;

            new class extends Component {
                //
            };
        """.trimIndent().trim() + '\n'
    }

    private fun getMultiFileBladeCode(): String {
        return """
            <div>
                
            </div>
        """.trimIndent().trim() + '\n'
    }
}
