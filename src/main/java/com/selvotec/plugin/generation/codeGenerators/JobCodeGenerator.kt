/*
 * Generates a job class whose constructor can be guessed from an Eloquent model named at the end
 * of the job's class name. The template gets an empty constructor unless the
 * "createJob.guessConstructor" option selects a known mode and a matching model with metadata is
 * found. The "classes" mode injects the model itself, while "id_fields" injects its primary key,
 * typed from the model's field metadata.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getAllEloquentModelFqn
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.helpers.ClassFieldsAndConstructorGenerator
import com.selvotec.plugin.generation.helpers.VariableType
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize

class JobCodeGenerator (
    private val generationClassName: GenerationClassName,
    private val generationSettings: ClassCodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // Every early return below renders this default, so the placeholder holds an empty
        // constructor unless a guess succeeds.
        val guessConstructor = this.generationClassName.options["createJob.guessConstructor"] as String?
        val templateParameters = mutableMapOf(
            "FIELDS_AND_CONSTRUCTOR" to "    public function __construct()//\n    {\n    }\n"
        )

        if (guessConstructor.isNullOrEmpty()) {
            this.fileTemplate.generateClassCode(templateParameters)
            return
        }

        val eloquentClassesFqn = this.settings.phpIndex.getAllEloquentModelFqn()

        // With a class suffix of "Job", a class named "ProcessUserPostJob" becomes
        // "ProcessUserPost" before models are matched against it.
        val className = this.generationClassName.className
            .getClassNameFromFqn()
            .removeSuffix(generationSettings.getClassSuffix(settings))

        // Several models can match as suffixes, and the longest name wins, so for
        // "ProcessUserPost" a "UserPost" model is preferred over "Post".
        val eloquentClassFqn: Fqn? = eloquentClassesFqn
            .filter { className.endsWith(it.className) }
            .maxByOrNull { it.className.length }

        if (eloquentClassFqn == null) {
            this.fileTemplate.generateClassCode(templateParameters)
            return
        }

        val eloquentInfo = eloquentClassFqn.eloquentInfo(this.settings.project)

        if (eloquentInfo == null) {
            this.fileTemplate.generateClassCode(templateParameters)
            return
        }

        val eloquentClass = eloquentClassFqn.className
        val typeData = when {
            guessConstructor == "classes" -> {
                // The model is imported via addWithSuffix with "Model", and the parameter is named
                // after the decapitalized class, for example "userPost".
                this.fileTemplate.usages.addWithSuffix(eloquentClassFqn.value, "Model")
                ClassFieldsAndConstructorGenerator.Parameter(
                    eloquentClass.decapitalize(),
                    VariableType(eloquentClass),
                )
            }
            guessConstructor == "id_fields" -> {
                val primaryKey = eloquentInfo.primaryKey
                // The "null" member is dropped from nullable types, so a key typed as int or null
                // yields only the int type. An unknown key field or type falls back to "\int", and
                // the parameter is named like "userPostId".
                val type = eloquentInfo.findFieldByName(primaryKey)?.type
                    ?.stringTypes
                    ?.filter { it != "null" }
                    ?.map { it.getNormalizedNamespace() }
                    ?: listOf("\\int")

                ClassFieldsAndConstructorGenerator.Parameter(
                    eloquentClass.decapitalize() + "Id",
                    VariableType(type),
                )
            }
            else -> {
                this.fileTemplate.generateClassCode(templateParameters)
                return
            }
        }

        // The single guessed parameter becomes a private field assigned through the constructor,
        // with a cursor mark added to the generated code.
        templateParameters["FIELDS_AND_CONSTRUCTOR"] = ClassFieldsAndConstructorGenerator(
            codeGeneration = this.settings.codeGeneration,
            parameters = listOf(typeData),
            fieldsModifier = "private",
            constructorParametersDelimiter = "",
            addCursorMark = true,
        ).code

        this.fileTemplate.generateClassCode(templateParameters)
    }
}
