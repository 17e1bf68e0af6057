/*
 * Writes generated code to new files. Class files go in the directory that matches the namespace
 * of the class FQN, and views go in the module's views directory. Each write checks for an
 * existing file, creates the file with its contents and, for classes, reformats it and optimizes
 * imports. Opening a file in the editor also removes a caret marker from the text and puts the
 * caret where the marker was.
 */
package com.selvotec.plugin.generation.classFactories

import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.DirectoryProvider
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapper
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.files.createFileWithContents
import com.lorlalin.plugin_pack.files.findFileCaseInsensitive

class ClassFileFactory(
    private val generationClassName: GenerationClassName,
    private val generationSettingsWrapper: GenerationSettingsWrapper,
    private val settings: LaravelIdeaSettings,
    private val fileNameGenerator: FileNameGenerator = FileNameGenerator.DEFAULT,
    private val openInEditor: Boolean = true,
) {
    /**
     * Convenience constructor that wraps raw generation settings in
     * DefaultGenerationSettingsWrapper.
     */
    constructor(
        generationClassName: GenerationClassName,
        generationSettings: CodeGenerationSettings,
        settings: LaravelIdeaSettings,
        fileNameGenerator: FileNameGenerator = FileNameGenerator.DEFAULT,
        openInEditor: Boolean = true,
    ) : this(
        generationClassName,
        DefaultGenerationSettingsWrapper(generationSettings, settings),
        settings,
        fileNameGenerator,
        openInEditor
    )

    /**
     * createFile throws CodeGenerationFailed when the directory is missing or the file exists, so
     * in that case nothing is opened.
     */
    fun createFileAndOpenInEditor(code: String) {
        val psiFile = createFile(code)

        openFileInEditor(psiFile)
    }

    /**
     * Returns true when the namespace directory is not found, so a missing directory does not
     * count as a conflict. Only a file with the same name, matched case-insensitively, blocks
     * creation here.
     */
    fun canCreateFile(): Boolean {
        val baseSettings = generationSettingsWrapper.getBaseSettings()

        val directoryProvider = generationClassName.getDirectoryProvider(settings, baseSettings)

        val className = generationClassName.className.getClassNameFromFqn()
        val namespace = generationClassName.className.getNamespaceFromFqn()

        val directory = directoryProvider.getDirectory(namespace)

        return directory == null || directory.findFileCaseInsensitive(fileNameGenerator.getFileName(className)) == null
    }

    fun createFile(code: String): PsiFile {
        val baseSettings = generationSettingsWrapper.getBaseSettings()

        val directoryProvider = generationClassName.getDirectoryProvider(settings, baseSettings)

        return createFile(code, directoryProvider)
    }

    private fun createFile(
        code: String,
        directoryProvider: DirectoryProvider
    ): PsiFile {
        val className = generationClassName.className.getClassNameFromFqn()
        val namespace = generationClassName.className.getNamespaceFromFqn()

        // Fails with CodeGenerationFailed when no subdirectory can be obtained for the namespace.
        val directory = directoryProvider.getPsiSubDirectory(namespace)
            ?: throw CodeGenerationFailed("Directory $namespace not found")

        val classFileName = fileNameGenerator.getFileName(className)

        // This check runs before creation, so an existing file is reported with its in-project
        // path and is never overwritten.
        checkFileInDirectory(directory, classFileName)

        val psiFile =
            directory.createFileWithContents(classFileName, code, PlainTextLanguage.INSTANCE)
                ?: throw CodeGenerationFailed("File $classFileName creation failed")

        // The file is reformatted first and its imports are optimized afterwards, both on the
        // newly created PSI file.
        CodeStyleManager.getInstance(settings.project).reformat(psiFile)

        OptimizeImportsProcessor(settings.project, psiFile).runWithoutProgress()

        return psiFile
    }

    fun openFileInEditor(psiFile: PsiFile) {
        // When openInEditor is false this does nothing, but the create methods still return the
        // created file.
        if (openInEditor) openFileInEditor(settings, psiFile)
    }

    fun createViewFileAndOpen(viewName: String, code: String): PsiFile {
        val psiFile = createViewFile(viewName, code)

        openFileInEditor(psiFile)

        return psiFile
    }

    fun createViewFile(viewName: String, code: String): PsiFile {
        // The views directory comes from the module system for the generated class's module.
        val directoryProvider = settings.moduleSystem.getViewsDirectoryProvider(generationClassName.moduleName)

        return createViewFile(viewName, code, directoryProvider)
    }

    fun createViewFile(viewName: String, code: String, directoryProvider: DirectoryProvider): PsiFile {
        // The view name is split into a subdirectory and a file name, and the file is created in
        // that subdirectory.
        val (fileDirectory, fileName) = ViewFileName.getViewDirectoryAndFileName(settings, viewName)

        // View files are created without reformatting, and unlike class files their imports are
        // not optimized.
        return createFile(fileDirectory, fileName, code, directoryProvider, false)
    }

    /**
     * Where the caret marker starts in the opened text and how many characters to delete there.
     */
    class CursorPosition(
        val offset: Int,
        val cutCount: Int
    )

    companion object {
        fun createFile(
            directoryName: String,
            fileName: String,
            code: String,
            directoryProvider: DirectoryProvider,
            reformat: Boolean
        ): PsiFile {
            val directory = directoryProvider.getPsiSubDirectory(directoryName)
                ?: throw CodeGenerationFailed("Directory $directoryName not found")

            checkFileInDirectory(directory, fileName)

            return directory.createFileWithContents(fileName, code, PlainTextLanguage.INSTANCE, reformat)
                ?: throw CodeGenerationFailed("File $fileName creation failed")
        }

        /**
         * A found file with no virtual file gives "Internal error". Otherwise the error names the
         * existing file's path within the project.
         */
        private fun checkFileInDirectory(
            directory: PsiDirectory,
            fileName: String
        ) {
            directory.findFile(fileName)?.let {
                it.virtualFile
                    ?: throw CodeGenerationFailed("Internal error")

                throw CodeGenerationFailed(
                    "File ${LaravelIdeaSettings.getInstance(directory.project).getInProjectPath(it.virtualFile)} already exists"
                )
            }
        }

        fun openFileInEditor(settings: LaravelIdeaSettings, psiFile: PsiFile) {
            // Returns silently when the file has no virtual file or no text editor opens; the
            // editor gets focus.
            val newEditor = FileEditorManager.getInstance(settings.project)
                .openTextEditor(OpenFileDescriptor(settings.project, psiFile.virtualFile ?: return, 0), true)
                ?: return

            val document = newEditor.document

            // Performs postponed PSI operations and unblocks the document so that the direct
            // replaceString below is allowed.
            PsiDocumentManager.getInstance(settings.project).doPostponedOperationsAndUnblockDocument(document)

            val text = document.text

            val cursor = getCaretCursor(text) ?: return

            // The marker is deleted first, and the caret then moves to where the marker started.
            document.replaceString(cursor.offset, cursor.offset + cursor.cutCount, "")

            newEditor.caretModel.moveToOffset(cursor.offset)
        }

        private fun getCaretCursor(text: String): CursorPosition? {
            val classCursor = Regex("/\\*\\|\\*/").find(text)
            if (classCursor != null && classCursor.range.last > 0) return CursorPosition(classCursor.range.first, 5)

            val templateCursor = Regex("//\n").find(text)
            if (templateCursor != null && templateCursor.range.last > 0) {
                // The cut count of 2 removes the two slashes but keeps the line break.
                return CursorPosition(
                    templateCursor.range.first,
                    2
                )
            }

            // With no marker the caret stays at offset 0, where the descriptor opened the file.
            return null
        }
    }
}
