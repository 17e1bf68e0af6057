/*
 * Generates a model observer class. When model metadata is found, it queues one handler method for
 * each enabled event option on the shared `generatedFile.classCode`. It then writes the class and,
 * if the option is set, adds an `ObservedBy` attribute to the model class. When no metadata is
 * found, the class is written with no handler methods. Methods must be queued before
 * `generateClassCode`, and the attribute is added only after it.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ObserverGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.lorlalin.plugin_pack.strings.decapitalize

class ObserverCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: ObserverGenerationSettings,
    internal val settings: LaravelIdeaSettings,
    private val getEloquentModelMeta: () -> EloquentModelMeta? = { generationClassName.getEloquentInfo(settings, "createObserver.class") }
) : CodeGenerator {
    private val generatedFile = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // A null result skips all handler generation.
        val eloquentModelMeta = getEloquentModelMeta.invoke()
        if (eloquentModelMeta == null) {
            generatedFile.generateClassCode()
            return
        }

        val modelFqn = eloquentModelMeta.fqn
        // For example, a model class `Post` gives the parameter `$post`.
        val variableName = modelFqn.className.decapitalize()
        // An empty string leaves the handler signature without a return type.
        val returnString = if (settings.codeGeneration.addReturnTypes) ":void" else ""

        generationSettings.getMethodOptions(settings)
            .filter { generationClassName.getOptionValue(it.id, false) }
            .map { it.methodName }
            .forEach { methodName ->
                val classCode = generatedFile.classCode
                object : ClassCodePart(classCode) {
                    override fun addCode() {
                        // This is read before the method is appended, so only a method added to an
                        // empty list gets the "//" placeholder body.
                        val firstMethod = classCode.methods.isEmpty()
                        // The name returned by `addFqn` is what appears as the parameter type in
                        // the signature and in the docblock.
                        val className = classCode.addFqn(modelFqn)
                        val code = mutableListOf<String>()
                        if (settings.codeGeneration.addPhpDocs)
                            // For the "created" event on `Post`, this emits "@param Post $post".
                            code.addAll(listOf("/**", "* Handle the \"$methodName\" event.", "*", "* @param $className \$$variableName", "*/"))
                        code.add("public function $methodName($className \$$variableName)$returnString")
                        code.add("{")
                        if (firstMethod) code.add("//")
                        code.add("}")
                        classCode.methods.add(code)
                    }
                }
            }

        generatedFile.generateClassCode()
        // The option defaults to false, so the attribute is only added when it is explicitly
        // enabled.
        if (generationClassName.getOptionValue("createObserver.observedByAttribute", false)) {
            addObservedByAttribute(modelFqn, this.generatedFile.fullClassName, settings)
        }
    }

    fun canGenerate(): Boolean = generatedFile.canCreateFile()

    private fun addObservedByAttribute(modelFqn: Fqn, fullClassName: Fqn, settings: LaravelIdeaSettings) {
        // Framework versions without the attribute return silently and leave the model untouched.
        if (!settings.frameworkVersion().hasObservedByAttribute()) return
        val phpClass = getRealModelClass(modelFqn, settings.phpIndex) ?: return
        val usageInserter = UseClassInserter(phpClass)
        val attributeClassFqn = usageInserter.insertFqn(EloquentSpecificClasses.observedByAttributeFqn)
        val shortClassFqn = usageInserter.insertFqn(fullClassName)

        val newObserverList = PhpPsiElementFactory.createAttributesList(settings.project, "$attributeClassFqn([$shortClassFqn::class])")
        // Inserting before the first child puts the attribute ahead of the class declaration. The
        // newline appended afterwards separates it from the class.
        val createdAttribute = phpClass.addBefore(newObserverList, phpClass.firstChild)
        val space = PhpPsiElementFactory.createNewLine(settings.project)
        space?.let { createdAttribute.addAfter(it, createdAttribute.lastChild) }
    }

    private fun getRealModelClass(modelFqn: Fqn, phpIndex: PhpIndex): PhpClass? {
        val phpClasses = phpIndex.getClassesByFQN(modelFqn.presentableFqn)
        // skip classes declared in files whose names start with an underscore
        val candidates = phpClasses.filter { it.containingFile?.name?.startsWith("_") != true }
        // Takes the first candidate left after the helper's filtering. Null here aborts the
        // attribute without an error.
        return HelperCodeReferenceResolver.filterCandidates(candidates).firstOrNull()
    }
}
