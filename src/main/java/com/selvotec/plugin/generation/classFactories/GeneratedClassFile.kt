/*
 * Builds one generated PHP class file. The target namespace and class come from the generation
 * settings, and the namespace code is rendered into a file template. A ClassFileFactory then turns
 * that text into a file. The namespace, class code and factory are all built at construction, so
 * the PHP index is queried for the base class at that point.
 */
package com.selvotec.plugin.generation.classFactories

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapper
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.NamespaceCode

class GeneratedClassFile(
    private val generationClassName: GenerationClassName,
    private val generationSettingsWrapper: GenerationSettingsWrapper,
    private val settings: LaravelIdeaSettings,
    private val fileNameGenerator: FileNameGenerator = FileNameGenerator.DEFAULT,
    openInEditor: Boolean = true
) {
    /**
     * Convenience form for plain settings: it wraps them in DefaultGenerationSettingsWrapper, so
     * no template or base-class overrides apply.
     */
    constructor(
        generationClassName: GenerationClassName,
        generationSettings: CodeGenerationSettings,
        settings: LaravelIdeaSettings,
        fileNameGenerator: FileNameGenerator = FileNameGenerator.DEFAULT,
        openInEditor: Boolean = true
    ): this(
        generationClassName,
        generationSettingsWrapper = DefaultGenerationSettingsWrapper(generationSettings, settings),
        settings,
        fileNameGenerator,
        openInEditor
    )

    val factory: ClassFileFactory = ClassFileFactory(
        generationClassName,
        generationSettingsWrapper,
        settings,
        fileNameGenerator,
        openInEditor
    )

    val fullClassName = generationClassName.getFullClassFqn(settings, generationSettingsWrapper.getBaseSettings())
    val namespace = NamespaceCode(fullClassName.namespace)
    /**
     * The parent clause is chosen from the resolved base class: an interface, a class, or empty
     * when none resolves.
     */
    val classCode = ClassCode(namespace, fullClassName.className, generationSettingsWrapper.getParentClassCode(settings.phpIndex))

    /**
     * Runs after the property initializers above, which Kotlin executes in textual order, so
     * namespace already exists here.
     */
    init {
        namespace.usages.addExistingClass(fullClassName.className)
    }

    fun generateClassCode() {
        createFileAndOpenInEditor(getTemplateCode())
    }

    fun createFile(): PsiFile = factory.createFile(getTemplateCode())

    fun getBaseClass(): PhpClass? = generationSettingsWrapper.getBaseClass(settings.phpIndex)?.phpClass

    private fun createFileAndOpenInEditor(code: String) = factory.createFileAndOpenInEditor(code)

    fun canCreateFile() = factory.canCreateFile()

    /**
     * Rendered on every call. The file name comes from the generator, so with DEFAULT a short name
     * User yields User.php.
     */
    private fun getTemplateCode() = ClassFileTemplate.getTemplateCode(
        "Laravel Ideal Generated Code",
        settings,
        fileNameGenerator.getFileName(generationClassName.className.getClassNameFromFqn()),
        mapOf(
            "CODE" to namespace.getCodeAsString(settings.codeGeneration)
        )
    )
}
