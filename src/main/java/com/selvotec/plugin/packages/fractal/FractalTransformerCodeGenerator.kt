/*
 * Builds the PHP class body for a Fractal transformer and hands it to a class file template, using
 * the class named in the generation options. generateCode reads the target FQN and the relations
 * mode, then produces either an Eloquent-aware body (a cast field map plus optional include
 * methods) or a stub body, and inserts it as CONTENTS. Include methods are resolved by scanning
 * subclasses of the configured base class for a transform() whose first parameter type names the
 * related model. The shared fileTemplate collects imports while bodies are built, so every body
 * must be built before generateClassCode runs.
 */
package com.selvotec.plugin.packages.fractal

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.eloquent.checkAndWarnAboutFieldEmptiness
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.decapitalize

class FractalTransformerCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // A missing option throws CodeGenerationFailed, so nothing is generated.
        val eloquentClassFqn = generationClassName.options["createFractalTransformer.classToTransform"] as String?
            ?: throw CodeGenerationFailed("Class to transform is empty")

        val eloquentInfo = eloquentClassFqn.eloquentInfo(settings.project)
        // Any value other than "LAZY" or "EAGER", including the "NO" default, yields no include
        // methods.
        val relations = generationClassName.options["createFractalTransformer.relations"] as String? ?: "NO"

        fileTemplate.usages.addWithSuffix(eloquentClassFqn, "Model")

        val code = if (eloquentInfo != null) {
            getEloquentCode(eloquentInfo, eloquentClassFqn, relations)
        } else {
            getNonEloquentCode(eloquentClassFqn)
        }

        fileTemplate.generateClassCode(mapOf("CONTENTS" to code))

        if (eloquentInfo != null) {
            eloquentInfo.checkAndWarnAboutFieldEmptiness(settings)
        }
    }

    /**
     * Used when no Eloquent info exists: both include arrays and the returned array stay empty.
     * The parameter is named after the short class name, so App\Models\User gives `User $user`.
     */
    private fun getNonEloquentCode(fqn: String) = arrayOf(
        "protected \$defaultIncludes = [];",
        "",
        "protected \$availableIncludes = [];",
        "",
        "public function transform(${fqn.getClassNameFromFqn()} \$${fqn.getClassNameFromFqn().decapitalize()})${getTransformMethodReturnType()}",
        "{",
        "return [",
        "            //",
        "];",
        "}",
    ).joinToString("\n")

    private fun getEloquentCode(eloquentInfo: EloquentInfo, fqn: String, relations: String): String {
        val className = fqn.getClassNameFromFqn()
        val varName = "$" + className.decapitalize()
        // Fields whose names are also relations are dropped, so relations appear only as include
        // methods. Each entry looks like 'age' => (int)$user->age, with quoting taken from the
        // settings.
        val fieldsList = eloquentInfo.relationsFieldMap.let { relationsMap ->
            eloquentInfo
                .orderedFieldsAndProperties()
                .filter { it.name !in relationsMap }
        }.joinToString("\n") {
            "${settings.codeGeneration.quote(it.name)} => ${it.getColumnTypeCast()}$varName->${it.name},"
        }

        var relationsCode = ""
        var lazyRelationsNames = ""
        var eagerRelationsNames = ""

        // Both modes generate the same include methods; LAZY lists their names in
        // $availableIncludes and EAGER lists them in $defaultIncludes.
        when (relations) {
            "LAZY" -> {
                val relationsPair = getEloquentRelationsCode(eloquentInfo, className, varName)
                if (relationsPair != null) {
                    relationsCode = relationsPair.first
                    lazyRelationsNames = relationsPair.second
                }
            }

            "EAGER" -> {
                val relationsPair = getEloquentRelationsCode(eloquentInfo, className, varName)
                if (relationsPair != null) {
                    relationsCode = relationsPair.first
                    eagerRelationsNames = relationsPair.second
                }
            }

            else -> {}
        }

        return arrayOf(
            "protected \$defaultIncludes = [$eagerRelationsNames];",
            "",
            "protected \$availableIncludes = [$lazyRelationsNames];",
            "",
            "public function transform($className $varName)${getTransformMethodReturnType()}",
            "{",
            "return [",
            fieldsList,
            "];",
            "}",
            relationsCode,
        ).joinToString("\n")
    }

    /**
     * Decimal and float both map to (float). Types that match no branch get no cast.
     */
    private fun EloquentField.getColumnTypeCast(): String {
        return when {
            type.isDecimal || type.isFloat -> "(float)"
            type.isBoolean -> "(boolean)"
            type.isInt -> "(int)"
            else -> ""
        }
    }

    private fun getEloquentRelationsCode(
        eloquentInfo: EloquentInfo,
        className: String,
        varName: String,
    ): Pair<String, String>? {
        val phpIndex = settings.phpIndex
        // With no base class configured, null is returned and no includes are generated.
        val baseClass = generationSettings.baseClass.get(settings).nullize() ?: return null

        // Model class FQN -> transformer class whose transform() accepts that model
        val transformersMap = phpIndex
            .getAllSubPhpClasses(baseClass)
            .mapNotNull mapNotNull@{
                // Classes without their own transform(), without parameters, or with an untyped or
                // unresolvable first parameter are skipped.
                val transformMethod = it.findOwnMethodByName("transform") ?: return@mapNotNull null
                val transformArgument = transformMethod.parameters?.firstOrNull() ?: return@mapNotNull null
                val argType = transformArgument.type ?: return@mapNotNull null

                val modelFqn = argType.getPossibleClassFqn() ?: return@mapNotNull null

                modelFqn to it.getFqnObject()
            }.toMap()

        val relationsNames = mutableListOf<String>()
        val relationsCode = mutableListOf<String>()

        val fullCurrentTransformerFqn = generationClassName.getFullClassFqn(settings, generationSettings)
        val currentTransformerModelClass = eloquentInfo.modelClass

        eloquentInfo.orderedRelations().forEach { relation ->
            val relatedModelClass = relation.classInfo()?.modelClass ?: return@forEach
            // A relation back to the same model uses the transformer being generated, which the
            // index cannot yet contain.
            val transformerFqn = if (relatedModelClass == currentTransformerModelClass) {
                fullCurrentTransformerFqn
            } else {
                // Relations with no matching transformer get no include method and no listed name.
                transformersMap[relatedModelClass.value] ?: return@forEach
            }

            relationsNames += relation.name

            fileTemplate.usages.add(transformerFqn.presentableFqn)

            // To-many relations use collection() with a Collection resource; all others use item()
            // with an Item resource.
            val method = if (relation.isMulti()) "collection" else "item"
            val fqn =
                if (relation.isMulti()) "League\\Fractal\\Resource\\Collection" else "League\\Fractal\\Resource\\Item"
            // The resource import is added only inside the callback, so it is registered only when
            // the settings make getReturnString use it.
            val returnType = settings.codeGeneration.getReturnString {
                fileTemplate.usages.add(fqn)
            }

            relationsCode += arrayOf(
                "public function include${relation.name.capitalize()}($className $varName)$returnType",
                "{",
                "return \$this->$method($varName->${relation.name}, new ${transformerFqn.className});",
                "}",
            ).joinToString("\n")
        }

        // Returning null leaves the caller's empty defaults, so empty include arrays are produced.
        if (relationsNames.isEmpty())
            return null

        // Method blocks are separated by a blank line, and names use the default ", " separator,
        // e.g. 'posts', 'author'.
        return relationsCode.joinToString("\n\n") to relationsNames.joinToString {
            settings.codeGeneration.quote(it)
        }
    }

    private fun getTransformMethodReturnType(): String {
        return settings.codeGeneration.getReturnString("array")
    }
}
