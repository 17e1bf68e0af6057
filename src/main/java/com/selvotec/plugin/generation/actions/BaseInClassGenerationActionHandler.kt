/*
 * Runs an in-class code generation for a PHP class. Both invoke overloads locate the class and
 * pass it to generate. The editor overload uses the class at the caret, falling back to the file's
 * first class; the other uses the first selected element. generate checks the class, fetches
 * generation settings, asks the subclass for the class name and runs the generation. getPrefix
 * helps subclasses build that name by keeping the class's sub-namespace under a base namespace.
 */
package com.selvotec.plugin.generation.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.RefactoringActionHandler
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.getCodeGenerationNamespacePart
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

abstract class BaseInClassGenerationActionHandler(private val settingsFetch: CodeGenerationFetch) : RefactoringActionHandler {
    abstract fun getBaseSettingsIdForGuessNamespaces(): String

    abstract fun checkPhpClass(phpClass: PhpClass): Boolean

    abstract fun getGenerationClassName(
        settings: LaravelIdeaSettings,
        generationSettings: CodeGenerationSettings,
        file: PsiFile?,
        phpClass: PhpClass,
    ): GenerationClassName?

    override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext) {
        val phpClass = PsiTreeUtil.getParentOfType(file.findElementAt(editor.caretModel.offset), PhpClass::class.java)
            ?: PsiTreeUtil.findChildOfType(file, PhpClass::class.java)
            ?: return
        generate(project, file, phpClass)
    }

    override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext) {
        // Only the first element is used, and only when it is a class itself.
        val phpClass = elements.firstOrNull() as? PhpClass ?: return
        generate(project, phpClass.containingFile, phpClass)
    }

    private fun generate(project: Project, file: PsiFile?, phpClass: PhpClass) {
        // Any failed check or null result ends the generation silently, before anything is
        // generated.
        if (!checkPhpClass(phpClass)) return
        val settings = LaravelIdeaSettings.getInstance(project)
        val generationSettings = settingsFetch.fetch(settings) ?: return
        val generationClassName = getGenerationClassName(settings, generationSettings, file, phpClass) ?: return
        generationSettings.run(settings, generationClassName)
    }

    // The sub-namespace of the class under its own generation's namespace (App\Models\Blog\Post gives "Blog\")
    fun getPrefix(
        file: PsiFile?,
        settings: LaravelIdeaSettings,
        generationSettings: CodeGenerationSettings,
        phpClass: PhpClass,
    ): String {
        // With namespace guessing turned off there is never a prefix.
        if (!settings.codeGeneration.guessNamespacesForInClassGenerations) return ""
        val baseNamespace = getCodeGenerationNamespacePart(settings, getBaseSettingsIdForGuessNamespaces())
        // Drops the short class name and keeps the namespace ending in a backslash, the same shape
        // as the returned prefix.
        val classNamespace = phpClass.fqn.substringBeforeLast('\\') + "\\"
        if (!classNamespace.startsWith(baseNamespace)) return ""
        // Files outside any recognised module fall back to the root module name.
        val moduleName = file?.virtualFile?.let(settings.moduleSystem::guessModuleName) ?: "Root App module"
        val children = settings.moduleSystem.getDirectoryProvider(moduleName, generationSettings).directory?.children.orEmpty()
        // The decision uses the generation's own target directory. A missing directory has no
        // children and counts as empty, so the prefix is kept.
        if (!usePrefix(children.count { !it.isDirectory }, children.count { it.isDirectory })) return ""
        return classNamespace.removePrefix(baseNamespace)
    }

    // The sub-namespace is kept when the target directory is empty or already has sub-directories
    open fun usePrefix(filesCount: Int, directoriesCount: Int): Boolean = filesCount == 0 || directoriesCount > 0
}
