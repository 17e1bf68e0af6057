/*
 * Generates a Filament relation manager class for an existing resource and then registers it in
 * that resource's getRelations() method. Construction resolves the Filament package, the Eloquent
 * model meta, the base class and the resource class, and it throws CodeGenerationFailed when the
 * package or the resource cannot be found. It then derives the relation name and the fields to
 * ignore. generateCode picks a target directory and has FilamentResourceCode fill the class body.
 * It writes the file and only afterwards edits the resource class, using the generated class's
 * full name.
 */
package com.selvotec.plugin.packages.filament

import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.classFactories.fileTemplate.DefaultGenerationSettingsWrapper
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.helpers.commitAndReformat
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.packages.filament.resources.FilamentCreationContext
import com.selvotec.plugin.packages.filament.resources.FilamentResourceCode

/**
 * getEloquentModelMeta defaults to reading the model picked under the
 * "createFilamentResource.eloquentClass" option. It is invoked once during construction, so a
 * substitute supplier fixes the model for this generator's whole lifetime.
 */
class FilamentRelationManagerCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    getEloquentModelMeta: () -> EloquentModelMeta? = {
        generationClassName.getEloquentInfo(settings, "createFilamentResource.eloquentClass")
    },
) : CodeGenerator {
    private val filamentPackage = FilamentPackage.getInstance(settings.project) ?: throw CodeGenerationFailed("Internal error")
    private val eloquentModelMeta = getEloquentModelMeta()
    private val generationSettingsWrapper = DefaultGenerationSettingsWrapper(generationSettings, settings)
    private val baseResourcePageClass = generationSettingsWrapper.getBaseClass(settings.phpIndex)?.phpClass
    // True only when model meta exists, the model uses soft deletes, and the addSoftDeleteStuff
    // option (default true) is not switched off.
    private val addSoftDeletesStuff = eloquentModelMeta?.hasSoftDeletes() == true
            && generationClassName.getOptionValue("createFilamentResource.addSoftDeleteStuff", true)

    // A missing option and an unresolvable class both abort construction with
    // CodeGenerationFailed, before any file is touched.
    private val resourceClass = (generationClassName.options["createFilamentRelationManager.resourceClass"] as String?
        ?: throw CodeGenerationFailed("Resource class is empty"))
        .let {
            settings.phpIndex.getClassByFQNFiltered(it)
        } ?: throw CodeGenerationFailed("Resource class not found")

    // Kotlin initializes properties in declaration order, and getGenerationData reads
    // filamentPackage and eloquentModelMeta. This declaration must therefore stay below those
    // properties.
    private val generationData = getGenerationData(resourceClass)

    override fun generateCode() {
        val resourcePsiDirectory = resourceClass.containingFile?.containingDirectory ?: throw CodeGenerationFailed("Could not find resource directory")

        // A subdirectory named after the resource class is reused when it already exists.
        // Otherwise, versions with resource namespaces place the manager beside the resource file,
        // and older versions create that subdirectory. For example, PostResource yields
        // Resources/PostResource for old versions.
        val oldStyleDirectory = resourcePsiDirectory.findSubdirectory(resourceClass.name)
        val neededDirectory = oldStyleDirectory?.virtualFile ?: when (filamentPackage.filamentVersion.hasResourceNamespaces()) {
            true -> resourcePsiDirectory.virtualFile
            else -> resourcePsiDirectory.createSubdirectory(resourceClass.name).virtualFile
        }

        // The "\RelationManagers\" prefix puts the class in a RelationManagers namespace below
        // neededDirectory. No generation options are passed on.
        val relationManagerFileTemplate = GeneratedClassFile(
            GenerationClassName("\\RelationManagers\\" + generationClassName.className, generationClassName.moduleName, mapOf(), neededDirectory),
            generationSettingsWrapper,
            settings
        )

        FilamentResourceCode(
            FilamentCreationContext(
                settings,
                filamentPackage,
                eloquentModelMeta,
                generationClassName.getOptionValue("createFilamentResource.addInfoList", false),
                generationClassName.getOptionValue("createFilamentResource.addLabels", false),
            ),
            eloquentModelMeta,
            relationManagerFileTemplate,
            generationData.fieldsToIgnore,
            baseResourcePageClass,
            addSoftDeletesStuff = addSoftDeletesStuff
        ).addRelationManagerClass(relationManagerFileTemplate.classCode, generationData.relationName, isForEditor = true)

        // The class file is written first, and then the resource is edited to reference its full
        // name.
        relationManagerFileTemplate.generateClassCode()
        addManagerToGetRelationsMethod(relationManagerFileTemplate.fullClassName, resourceClass)
    }

    private fun getGenerationData(resourceClass: PhpClass): GenerationData {
        // Without model meta or a resolvable resource model, the defaults are returned: a blank
        // relation name and no ignored fields.
        val eloquentModelMeta = eloquentModelMeta ?: return GenerationData()
        val resourceModelClass = filamentPackage.getModelFromResourceClass(resourceClass)
            ?.let { it.eloquentInfo(settings.phpIndex) } ?: return GenerationData()

        // Takes the first relation on the resource's model that targets the generated model. For
        // example, Post::comments() pointing at Comment gives "comments", and no match gives "".
        val relationName = resourceModelClass
            .orderedRelations()
            .find {
                it.modelClassFqn()?.equals(eloquentModelMeta.fqn) == true
            }
            ?.name.orEmpty()

        // Collects the local fields of relations that lead from the generated model back to the
        // resource model. For example, Comment belongsTo Post via post_id gives ["post_id"]. These
        // fields are passed to FilamentResourceCode as fieldsToIgnore.
        val fieldsToIgnore = eloquentModelMeta
            .orderedRelations()
            .filter { it.modelClassFqn()?.equals(resourceModelClass.fqn) == true }
            .mapNotNull {
                it.relationMethodInfo(eloquentModelMeta)?.localField
            }

        return GenerationData(relationName, fieldsToIgnore)
    }

    private fun addManagerToGetRelationsMethod(fqn: Fqn, resourceClass: PhpClass) {
        // The use import is inserted once, and the returned reference text is used by both the
        // new-method branch and the append branch.
        val managerClassRef = UseClassInserter(resourceClass).insertFqn(fqn)

        val getRelationsMethod = resourceClass.findOwnMethodByName("getRelations")
        val arrayToEdit = getRelationsMethod?.getRecursiveFirstReturningArrayExpression()

        // When getRelations is missing or returns no array, a new static method returning only
        // this manager is inserted and reformatted. If the resource has no containing file,
        // reformatting is skipped.
        if (arrayToEdit == null) {
            val method = PhpPsiElementFactory.createMethod(
                settings.project, """
                public static function getRelations(): array {
                return [
                $managerClassRef::class,
                ];
                }
                """.trimIndent()
            )

            val newMethod = PhpCodeEditUtil.insertClassMember(resourceClass, method)
            commitAndReformat(settings.project, resourceClass.containingFile ?: return, newMethod)

            return
        }

        // Ensure we don't double-add
        if (arrayToEdit.getStringValues().any { it.value.toFqn().equals(fqn) }) return

        // The new Foo::class reference goes before the array's last child, so it is appended at
        // the end. A failed parse throws CodeGenerationFailed.
        ArrayValueInsertHelper("Add relation manager to getRelation() method", resourceClass.project)
            .insertArrayValue(arrayToEdit, {
                it.addBefore(
                    PhpPsiElementFactory.createPhpPsiFromText(
                        settings.project,
                        TokenSet.create(PhpElementTypes.CLASS_CONSTANT_REFERENCE),
                        "$managerClassRef::class",
                    ) ?: throw CodeGenerationFailed.somethingWentWrong(),
                    it.lastChild,
                )
            })
    }

    // Both defaults stand for "nothing could be derived" and are used by the early returns above.
    private class GenerationData(
        val relationName: String = "",
        val fieldsToIgnore: List<String> = listOf(),
    )
}
