/*
 * Generates a Filament admin resource for an Eloquent model: the resource class, its list, create
 * and edit page classes, optional separate form, infolist and table classes, and relation manager
 * classes for chosen to-many relations. Construction resolves the model metadata, the target file
 * and whether the v4 folder layout is in use. showAdditionalUI must run before generateCode so
 * that relationManagersToAdd holds the user's choice; otherwise no relation manager is produced.
 * generateCode writes every page first, then relation managers and ready classes, and generates
 * the resource's own class code last. mainContext is shared by all child generators, and
 * generatedFile's namespace collects the imports that pages and relation managers need.
 */
package com.selvotec.plugin.packages.filament

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.classFactories.fileTemplate.GenerationSettingsWrapperWithChanges
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.packages.filament.resources.FilamentCreationContext
import com.selvotec.plugin.packages.filament.resources.FilamentResourceCode
import com.selvotec.plugin.packages.filament.resources.FilamentResourceForm
import com.selvotec.plugin.packages.filament.resources.FilamentResourceInfolist
import com.selvotec.plugin.packages.filament.resources.FilamentResourcePage
import com.selvotec.plugin.packages.filament.resources.FilamentResourceTable
import com.selvotec.plugin.packages.filament.resources.ResourceReadyClasses
import com.selvotec.plugin.packages.filament.ui.RelationManagersDialog
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.fromCamelToKebabCase
import com.lorlalin.plugin_pack.strings.pluralize

/**
 * The model lookup is invoked once during construction and may return null. By default it reads
 * the createFilamentResource.eloquentClass option. A null model leaves no relations, no
 * soft-delete actions and a null model in the shared context.
 */
class FilamentResourceCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    getEloquentModelMeta: () -> EloquentModelMeta? = {
        generationClassName.getEloquentInfo(settings, "createFilamentResource.eloquentClass")
    }
) : CodeGenerator {
    // Construction fails with CodeGenerationFailed when the package instance is unavailable, so no
    // generator exists without it.
    private val filamentPackage =
        FilamentPackage.getInstance(settings.project) ?: throw CodeGenerationFailed("Internal error")

    // Read once here, while getResourceBundlePrefix asks the package again on each call.
    val v4structure = filamentPackage.useV4ResourceStructure()
    private val eloquentModelMeta = getEloquentModelMeta()
    val relationManagersToAdd = mutableSetOf<String>()

    private val generatedResourceSuffix = "Resource"
    // Only a trailing "Resource" is stripped and any namespace part is kept, unlike modelName,
    // which first drops the namespace.
    private val resourceModelClass = generationClassName.className.removeSuffix(generatedResourceSuffix)

    // The v4 structure places the resource inside a folder named after the pluralized model
    val resourceGeneratedFilename: GenerationClassName by lazy {
        // For example, "PostResource" becomes the pluralized "Post" as a folder, followed by
        // "\\PostResource".
        if (v4structure) {
            val modelPrefix = resourceModelClass.pluralize()
            val actualResourceClassname = generationClassName.className.split("\\").last()
            generationClassName.cloneWithNewClassName("${modelPrefix}\\$actualResourceClassname")
        } else {
            generationClassName
        }
    }

    // Reading the lazy name here forces it during construction, so v4structure and
    // resourceModelClass must already be initialized above, since properties initialize in
    // declaration order.
    private val generatedFile = GeneratedClassFile(resourceGeneratedFilename, generationSettings, settings)
    // In v4, pages and relation managers sit beside the resource in its namespace. In the older
    // layout they sit under a namespace named after the resource class, such as
    // ...\\PostResource\\Pages.
    val resourceGroupNamespace = if (v4structure) {
        generatedFile.fullClassName.namespace.presentableFqn
    } else {
        generatedFile.fullClassName.presentableFqn
    }

    // True only when the model uses soft deletes and the option, which defaults to true, is left
    // on. A null model gives false.
    private val addSoftDeletesStuff: Boolean by lazy {
        (eloquentModelMeta?.hasSoftDeletes() ?: false) &&
            generationClassName.getOptionValue("createFilamentResource.addSoftDeleteStuff", true)
    }

    // Fixed at construction, so the dialog offers exactly these relations.
    private val hasManyRelations: List<Pair<EloquentRelation, EloquentRelationMethodInfo>> = eloquentModelMeta?.let { meta ->
        getHasManyRelations(meta)
    } ?: listOf()

    private val mainContext = FilamentCreationContext(
        settings,
        filamentPackage,
        eloquentModelMeta,
        generationClassName.getOptionValue("createFilamentResource.addInfoList", false),
        generationClassName.getOptionValue("createFilamentResource.addLabels", false)
    )

    // With no to-many relations the dialog is skipped and true is returned. Only a cancelled
    // dialog, signalled by null, returns false. The chosen names are added to the set, so repeated
    // calls accumulate.
    override fun showAdditionalUI(): Boolean {
        if (hasManyRelations.isEmpty()) return true

        val relations = RelationManagersDialog(settings.project, hasManyRelations.map { it.first.name }).showAndGetRelations()
            ?: return false

        relationManagersToAdd.addAll(relations)
        return true
    }

    override fun generateCode() {
        // Pages are created before the resource code so their route map exists. The relation
        // managers are built while the constructor arguments are evaluated, and the ready classes
        // are built just before addResourceClass runs.
        val createdPages = createPages()
        FilamentResourceCode(
            mainContext,
            eloquentModelMeta,
            generatedFile,
            baseResourceClass = generatedFile.getBaseClass(),
            pages = createdPages,
            slug = getSlugUrl(),
            relationManagers = createRelationManagers(),
            addSoftDeletesStuff = addSoftDeletesStuff
        ).addResourceClass(generateReadyClasses())
        generatedFile.generateClassCode()
    }

    fun canGenerate() = generatedFile.canCreateFile()

    // Each namespace segment of the class name is kebab-cased and joined with "/". For example,
    // "Admin\\BlogPostResource" yields "admin/" plus the pluralized kebab form of BlogPost. With
    // no namespace the prefix is empty and addIfNotEmpty adds no slash.
    private fun getSlugUrl(): String {
        val classname = generationClassName.className.getNamespaceFromFqn().trim('\\')
        val prefix = classname.split("\\").joinToString("/") { it.fromCamelToKebabCase() }

        return prefix.addIfNotEmpty("/") + modelName.fromCamelToKebabCase().pluralize()
    }

    // Folder prefix for every child class: the pluralized model path in v4, or the resource class
    // name in the older layout.
    private fun getResourceBundlePrefix(): String {
        if (filamentPackage.useV4ResourceStructure()) {
            return resourceModelClass.pluralize()
        }

        return generationClassName.className
    }

    // Each chosen relation gets its own file, which is not opened in the editor, with
    // RelationManager as its base class. A relation whose related model cannot be resolved is
    // skipped. The result is one "X::class," line per manager, or an empty string when none were
    // chosen.
    private fun createRelationManagers(): String {
        val classCodes = linkedListOf<String>()
        val generationSettings = GenerationSettingsWrapperWithChanges(
            generationSettings,
            settings,
            baseClassFqn = "\\Filament\\Resources\\RelationManagers\\RelationManager"
        )
        val baseResourcePageClass = generationSettings.getBaseClass(settings.phpIndex)?.phpClass

        hasManyRelations.filter { it.first.name in relationManagersToAdd }.forEach { (relation, info) ->
            val relationEloquentInfo = relation.classInfo() ?: return@forEach
            // For example, relation "comments" gives
            // "\\RelationManagers\\CommentsRelationManager".
            val classnameSuffix = "\\RelationManagers\\${relation.name.capitalize()}RelationManager"
            val fullClassname = if (v4structure) {
                generatedFile.fullClassName.namespace + classnameSuffix
            } else {
                generatedFile.fullClassName + classnameSuffix
            }

            val relationManagerFileTemplate = GeneratedClassFile(
                generationClassName.cloneWithNewClassName(getResourceBundlePrefix() + classnameSuffix),
                generationSettings,
                settings,
                openInEditor = false
            )
            // The related model's soft-delete setting is checked on its own meta, not the
            // parent's.
            FilamentResourceCode(
                mainContext.createChildContext(relationEloquentInfo),
                relationEloquentInfo,
                relationManagerFileTemplate,
                listOf(info.getForeignField(relationEloquentInfo)),
                baseResourcePageClass,
                addSoftDeletesStuff = relationEloquentInfo.hasSoftDeletes() &&
                    generationClassName.getOptionValue("createFilamentResource.addSoftDeleteStuff", true)
            ).addRelationManagerClass(relationManagerFileTemplate.classCode, relation.name)

            relationManagerFileTemplate.generateClassCode()
            // addFqn registers the import in the resource's class code and returns the reference
            // used in the list.
            classCodes += "${generatedFile.classCode.addFqn(fullClassname)}::class,"
        }

        return classCodes.joinToString("\n")
    }

    private val modelName: String
        get() = generationClassName.className.getClassNameFromFqn().removeSuffix(generatedResourceSuffix)

    private val pluralModelName: String
        get() = modelName.pluralize()

    private fun createPages(): String {
        // Delete is always offered on the edit page. Force delete and restore are added only with
        // soft deletes.
        val editActions =
            listOf(filamentPackage.filamentVersion.pageDeleteActionFqn()) +
                if (addSoftDeletesStuff)
                    listOf(
                        filamentPackage.filamentVersion.pageForceDeleteActionFqn(),
                        filamentPackage.filamentVersion.pageRestoreActionFqn()
                    )
            else emptyList()

        val pages = listOf(
            FilamentResourcePage(
                filamentPackage,
                "index",
                "/",
                "List$pluralModelName",
                "Filament\\Resources\\Pages\\ListRecords",
                listOf(filamentPackage.filamentVersion.pageCreateActionFqn())
            ),
            FilamentResourcePage(
                filamentPackage,
                "create",
                "/create",
                "Create$modelName",
                "Filament\\Resources\\Pages\\CreateRecord"
            ),
            FilamentResourcePage(
                filamentPackage,
                "edit",
                "/{record}/edit",
                "Edit$modelName",
                "Filament\\Resources\\Pages\\EditRecord",
                editActions
            )
        )
        // Every page file is generated here, before the resource's route map refers to it.
        pages.forEach {
            val pageGeneratedFile = makeGeneratedFile("Pages\\${it.className}", it.baseClassFqn)

            it.generateCode(
                pageGeneratedFile,
                generatedFile.fullClassName
            )
        }

        // When grouping is enabled, the Pages namespace is imported once and each route is
        // referenced as Pages\\ClassName. Otherwise each page class is imported on its own.
        if (filamentPackage.groupResourcePageFqn) {
            val pagesClassName = generatedFile.namespace.usages.add("$resourceGroupNamespace\\Pages")

            return pages.joinToString("\n") {
                "${mainContext.quote(it.name)} => $pagesClassName\\${it.className}::route(${mainContext.quote(it.url)}),"
            }
        }

        return pages.joinToString("\n") {
            val className = generatedFile.namespace.usages.add("$resourceGroupNamespace\\Pages\\${it.className}")
            "${mainContext.quote(it.name)} => $className::route(${mainContext.quote(it.url)}),"
        }
    }

    // Keeps only relations whose method info resolves and which are both multi and marked outside,
    // in the model's relation order.
    private fun getHasManyRelations(meta: EloquentModelMeta): List<Pair<EloquentRelation, EloquentRelationMethodInfo>> {
        return meta.orderedRelations().mapNotNull { relation ->
            relation.relationMethodInfo(meta)?.let { Pair(relation, it) }
        }.filter { it.first.isMulti() && it.second.outside }
    }

    private fun generateReadyClasses(): ResourceReadyClasses? {
        // Returns null when the option is off, so the resource receives no separate classes.
        if (!generationClassName.getOptionValue("createFilamentResource.separateClasses", false))
            return null

        // Form and table classes are always written when the option is on. The infolist is written
        // only when the context asks for one.
        val formFile = makeGeneratedFile("Schemas\\${modelName}Form")
        FilamentResourceForm(
            mainContext,
            formFile,
            listOf(),
            "public static function configure",
            false
        ).generateCode()
        formFile.generateClassCode()

        var infolistFile: GeneratedClassFile? = null
        if (mainContext.addInfolist) {
            infolistFile = makeGeneratedFile("Schemas\\${modelName}Infolist").apply {
                FilamentResourceInfolist(
                    mainContext,
                    this,
                    listOf(),
                    "public static function configure"
                ).generateCode()

                generateClassCode()
            }
        }

        val tableFile = makeGeneratedFile("Tables\\${pluralModelName}Table").apply {
            FilamentResourceTable(
                mainContext,
                this,
                listOf(),
                true,
                "public static function table",
                addSoftDeletesStuff
            ).generateCode()

            generateClassCode()
        }

        // The infolist name stays null when no infolist file was made.
        return ResourceReadyClasses(
            formFile.fullClassName,
            tableFile.fullClassName,
            infolistFile?.fullClassName
        )
    }

    // Places the class under the bundle prefix, for example "<prefix>\\Pages\\ListPosts", and
    // overrides the base class only through baseClassFqn. The file is not opened in the editor.
    private fun makeGeneratedFile(
        fullClassname: String,
        baseClassFqn: String? = null
    ): GeneratedClassFile {
        return GeneratedClassFile(
            generationClassName.cloneWithNewClassName("${getResourceBundlePrefix()}\\$fullClassname"),
            GenerationSettingsWrapperWithChanges(generationSettings, settings, baseClassFqn = baseClassFqn),
            settings,
            openInEditor = false
        )
    }
}
