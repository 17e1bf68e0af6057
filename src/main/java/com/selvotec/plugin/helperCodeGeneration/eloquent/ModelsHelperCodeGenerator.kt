/*
 * Builds the helper code for every Eloquent model in the project and collects warnings about
 * models whose table could not be found. The companion `generate` gathers the models not ignored
 * by the helper code config, builds a shared `EloquentHelperCodeContext`, and then runs the
 * instance `generate`. That pass feeds each model's code into one `HelperCodeNamespaces`. It then
 * adds base builder and collection classes plus classes for names the context reports as
 * duplicates. The namespaces are rendered into a `ModelsGenerationResult` together with the
 * report.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getOwnPublicMethods
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ExistingMethod
import com.selvotec.plugin.helperCodeGeneration.methods.NamespaceCode
import com.selvotec.plugin.helperCodeGeneration.methods.ParentClassCode

class ModelsHelperCodeGenerator private constructor(
    private val settings: LaravelIdeaSettings,
    private val eloquentInfos: List<EloquentInfo>,
    private val context: EloquentHelperCodeContext,
    private val tables: DatabaseTables,
) {
    fun generate(): ModelsGenerationResult {
        // Only the presence of the root directory is checked here; a missing one aborts the whole
        // run with `CodeGenerationFailed`.
        settings.rootPsiDirectory ?: throw CodeGenerationFailed("No root directory", "Generation error")

        val namespaces = HelperCodeNamespaces()
        val warnings = mutableListOf<String>()
        val modelClassesWithoutTables = mutableListOf<String>()
        val modelHelperInlinePhpDocs = mutableListOf<ModelHelperInlinePhpDocs>()
        eloquentInfos.forEach { modelInfo ->
            val tableInfo = context.allTables[modelInfo]
            val codeCollection = ModelHelperCode(settings, modelInfo, tableInfo, context)
            codeCollection.addCode(namespaces)
            // Not every model yields an inline PHPDoc, so only non-null renderings are kept.
            codeCollection.renderInPlacePhpDoc()?.let { modelHelperInlinePhpDocs.add(it) }
            // Models from vendor code never produce a missing-table warning, and they are never
            // considered as possibly abstract.
            if (tableInfo == null && modelInfo.isNotFromVendor(settings)) {
                warnings += "Table not found for ${modelInfo.modelClass.presentableFqn} (${modelInfo.guessTableName(settings).value})"
                modelClassesWithoutTables += modelInfo.modelClass.value
            }
        }

        // A model class that lacks a table but is the superclass of another model is reported as
        // possibly abstract. For example, if `Base` has no table and `User` extends it, `Base` is
        // listed.
        val modelClassesArePossiblyAbstract = eloquentInfos.mapNotNull { it.realModelClass?.superFQN }
            .toSet()
        val possibleAbstractModels = modelClassesWithoutTables.filter { modelClassesArePossiblyAbstract.contains(it) }

        // The shared base classes go into the `\LaravelIdea\Helper` builder namespace only when at
        // least one model class was emitted.
        if (namespaces.models.isNotEmpty()) {
            addBaseBuilderAndCollection(namespaces.builders.getOrAdd("\\LaravelIdea\\Helper".toFqn()))
        }
        // Each duplicate builder name gets a class extending the base builder, so it still
        // inherits the generated builder methods.
        context.builderClasses.getDuplicates()
            .forEach {
                namespaces.builders.addClass(
                    it,
                    ParentClassCode.createClass(EloquentSpecificClasses.baseBuilderFqn)
                )
            }

        // Each duplicate collection name gets a class extending the base collection class.
        context.collectionClasses.getDuplicates()
            .forEach {
                namespaces.builders.addClass(
                    it,
                    ParentClassCode.createClass(EloquentSpecificClasses.baseCollectionFqn)
                )
            }

        // The report lists this method's missing-table warnings before those collected by the
        // context.
        return ModelsGenerationResult(
            namespaces.getCode(settings.codeGeneration),
            ModelsGenerationResult.Report(
                eloquentInfos.size,
                warnings + context.warnings,
                tables,
                possibleAbstractModels,
            ),
            modelHelperInlinePhpDocs
        )
    }

    private fun addBaseBuilderAndCollection(namespace: NamespaceCode) {
        createBaseCollectionClass(namespace)
        createBaseBuilderClass(namespace)
    }

    private fun createBaseCollectionClass(namespace: NamespaceCode) {
        // Only these public Eloquent collection methods are redeclared, with
        // `\Illuminate\Support\Collection` as their return type.
        val methodsToAddToCollection = setOf(
            "map",
            "mapInto",
            "mapSpread",
            "mapToDictionary",
            "mapWithKeys",
            "mapToGroups",
            "flatMap",

            "collapse",
            "groupBy",
            "keys",
            "pluck",
            "combine",
            "partition",
            "split",
            "transform",
            "zip",

            "pad",

            "countBy",
        )

        val collectionClass = ClassCode(
            namespace,
            EloquentSpecificClasses.baseCollectionFqn.className,
            ParentClassCode.createClass("\\Illuminate\\Database\\Eloquent\\Collection"),
            false
        )

        // Methods are taken from the context's Eloquent collection class and filtered to public
        // ones whose name is in the set above.
        context.eloquentCollectionClass.methods.filter { it.access.isPublic && methodsToAddToCollection.contains(it.name) }
            .forEach {
                ExistingMethod(
                    collectionClass,
                    it,
                    listOf("\\Illuminate\\Support\\Collection")
                )
            }
    }

    private fun createBaseBuilderClass(namespace: NamespaceCode) {
        val builderClass = ClassCode(
            namespace,
            EloquentSpecificClasses.baseBuilderFqn.className,
            ParentClassCode.createClass(EloquentSpecificClasses.eloquentBuilderFqn)
        )

        // Query builder methods that the Eloquent builder declares itself, plus `when` and
        // `unless`, are skipped so they are not redeclared on the base builder.
        val eloquentBuilderMethodNames =
            context.eloquentBuilderClass.getOwnPublicMethods().map { it.name } + listOf("when", "unless")
        context.queryBuilderClass.getPublicMethods().filter { !eloquentBuilderMethodNames.contains(it.name) }
            .forEach { method ->
                val methodName = method.name

                // Methods in `queryBuilderMethodsToPass` are copied with no return type override
                // (null), since they return results rather than the builder.
                if (queryBuilderMethodsToPass.contains(methodName)) {
                    ExistingMethod(
                        builderClass,
                        method,
                        null
                    )
                } else if (methodName == "select" || methodName == "addSelect" || methodName == "distinct") {
                    ExistingMethod(
                        builderClass,
                        method,
                        listOf("\$this"),
                        additionalParameters = "...\$arguments",
                    )
                } else {
                    // Every other query builder method is declared as returning `$this`, so
                    // chained calls keep the model builder type.
                    ExistingMethod(
                        builderClass,
                        method,
                        listOf("\$this")
                    )
                }
            }
    }

    companion object {
        // Query builder methods copied to the base builder without overriding their return type
        private val queryBuilderMethodsToPass = setOf(
            "insert",
            "insertOrIgnore",
            "insertGetId",
            "insertUsing",
            "insertOrIgnoreUsing",
            "getBindings",
            "toSql",

            "dump",
            "dd",

            "implode",
            "exists",
            "doesntExist",

            "count",
            "min",
            "max",
            "avg",
            "average",
            "sum",

            "getConnection",

            "raw",
            "first",
        )

        /**
         * Entry point for the run. Models are filtered by FQN through the helper code ignore
         * config before the context is built, so ignored models contribute neither code, warnings
         * nor context data. The same tables object is passed to the context and to the final
         * report.
         */
        fun generate(reporter: ProgressTextReporter, settings: LaravelIdeaSettings, tables: DatabaseTables): ModelsGenerationResult {
            reporter.updateText("Generating Eloquent classes code")
            val modelInfos = EloquentInfo
                .getAllFromProject(settings.project)
                .filter { !settings.dynamicConfig.helperCode.ignore(it.fqn) }
            val context = EloquentHelperCodeContext.create(settings, tables, modelInfos)

            return ModelsHelperCodeGenerator(
                settings,
                modelInfos,
                context,
                tables,
            ).generate()
        }
    }
}
