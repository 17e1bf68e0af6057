/*
 * Generates a DTO class from a FormRequest's validation rules and, when a FormRequest class is
 * given, inserts a method into that request that builds the DTO. generateCode checks the target
 * file, applies class modifiers, reads each request field's rules and maps them to a PHP type,
 * then writes a factory method into the request class. Finally applyFields adds constructor
 * parameters or properties to the DTO, and the class code is emitted. Option flags are read once
 * at construction, combining generation options with project code-generation settings.
 */
package com.selvotec.plugin.request.dto

import com.intellij.openapi.fileEditor.FileEditorManager
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.refactoring.PhpNameUtil
import com.selvotec.plugin.common.getFirstWord
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.helpers.commitAndReformat
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.newModel.fields.ClassCustomField
import com.selvotec.plugin.helperCodeGeneration.methods.MethodCode
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

class RequestDtoCodeGenerator(
    generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {
    /**
     * The DTO file is not opened in an editor, because the caret is moved inside the FormRequest
     * method instead.
     */
    private val generatedFile =
        GeneratedClassFile(generationClassName, generationSettings, settings, openInEditor = false)
    private val useReadOnlyOnClass =
        generationClassName.getOptionValue("createFormRequestDto.readonly") && settings.codeGeneration.useReadonlyOnClass()
    /**
     * Class-level readonly wins: with the readonly option on and class readonly enabled,
     * properties get no readonly keyword, so it is never written twice.
     */
    private val useReadOnlyOnProperties =
        !useReadOnlyOnClass && generationClassName.getOptionValue(
            "createFormRequestDto.readonly"
        ) && settings.codeGeneration.useReadOnlyProperties()
    private val usePromotedProperties = settings.codeGeneration.useConstructorPropertyPromotion()
    private val useFinalOnDTO =
        generationClassName.getOptionValue("createFormRequestDto.final")
    private val useNamedParameters =
        generationClassName.getOptionValue("createFormRequestDto.namedProperties") && settings.codeGeneration.useNamedParameters()
    private val excludeNullableFields =
        generationClassName.getOptionValue("createFormRequestDto.excludeNullable")
    private val formRequestClassName =
        generationClassName.options["createFormRequestDto.formRequestClass"] as String?
    private val expectedMethodName =
        (generationClassName.options["createFormRequestDto.formRequestMethodName"] as String?)?.let {
            it.nullize() ?: "getDto"
        } ?: "getDto"

    override fun generateCode() {
        // Checked first, so nothing is changed when the DTO file cannot be created.
        if (!generatedFile.canCreateFile()) throw CodeGenerationFailed("Can't create DTO file")
        if (useReadOnlyOnClass) {
            generatedFile.classCode.setClassReadonly()
        }
        if (useFinalOnDTO) {
            generatedFile.classCode.setClassFinal()
        }

        val fields = mutableListOf<RequestField>()
        if (formRequestClassName != null) {
            // Only the first class found for the FQN is used; if none is found, fields stay empty
            // and the DTO gets an empty constructor.
            settings.phpIndex.getClassesByFQN(formRequestClassName).firstOrNull()?.let { formRequestClass ->
                if (formRequestClass.findOwnMethodByName(expectedMethodName) != null) {
                    // Refuses to overwrite an existing method; this is thrown before the
                    // FormRequest is edited.
                    throw CodeGenerationFailed("Method already exists on FormRequest")
                } else {
                    settings.validation.getRequestFields(formRequestClass).forEach { (name, rules) ->
                        if (PhpNameUtil.isValidVariableName(name)) {
                            val rulesets = mutableListOf<String>()
                            when (val ruleValue = rules.value) {
                                is StringLiteralExpression -> {
                                    // A pipe-separated string such as "required|integer" yields
                                    // one entry per segment, each reduced by getFirstWord; other
                                    // expression kinds leave the ruleset empty.
                                    rulesets.addAll(ruleValue.contents.split("|").map { it.getFirstWord() })
                                }

                                is ArrayCreationExpression -> {
                                    // Array entries without a static string value are dropped.
                                    rulesets.addAll(
                                        ruleValue.getValues()
                                            .mapNotNull { it.getStaticStringValue()?.getFirstWord() })
                                }
                            }
                            // Worked cases: ["required","string"] is not nullable, ["string"] is
                            // nullable because "required" is missing, and ["required","nullable"]
                            // is nullable.
                            val isNullable = rulesets.contains("nullable") || !rulesets.contains("required")
                            // Skips only this field and continues with the next one.
                            if (isNullable && excludeNullableFields) return@forEach
                            val type = guessTypeFromRuleset(rulesets, generatedFile.namespace.usages, settings)
                            fields.add(RequestField(name, type, isNullable))
                        }
                    }

                    // Returns the name the FormRequest file should use for the DTO class, and the
                    // generated code is written with that name.
                    val fileName = UseClassInserter(formRequestClass).insertFqn(generatedFile.fullClassName)
                    // Named-argument example: field user_age with type int becomes "userAge:
                    // $this->integer('user_age')", so each field is read through the request
                    // accessor matching its type.
                    val method = PhpPsiElementFactory.createMethod(
                        settings.project, "public function $expectedMethodName()${
                            settings.codeGeneration.getReturnString(
                                fileName
                            )
                        } {\n" +
                                "return new $fileName(\n" +
                                fields.joinToString(separator = ",\n") {
                                    "${if (useNamedParameters) "${it.formattedName}: " else ""}" +
                                            "\$this->${it.type.typeToRequestMethod()}('${it.name}')"
                                } + "\n" +
                                ");\n" +
                                "}"
                    )
                    val phpMethod = PhpCodeEditUtil.insertClassMember(formRequestClass, method)

                    val file = phpMethod.containingFile ?: return
                    // Reformats the inserted method before the caret of the selected editor is
                    // moved to its offset.
                    commitAndReformat(settings.project, file, phpMethod)
                    FileEditorManager.getInstance(settings.project).selectedTextEditor?.caretModel?.moveToOffset(
                        phpMethod.textOffset
                    )
                }
            }
        }
        applyFields(fields)

        generatedFile.generateClassCode()
    }

    data class RequestField(
        val name: String,
        val type: String? = null, val
        nullable: Boolean = false
    ) {
        /**
         * camelCase form used for DTO property names, constructor parameters and named arguments,
         * while name stays the original request key.
         */
        val formattedName: String
            get() = name.fromSnakeToLowerCamelCase()
        val typeText: String
            get() = (if (nullable) "?" else "") + (type ?: "string")
    }

    private fun applyFields(fields: List<RequestField>) {
        val constructorParams = mutableListOf<String>()
        val constructorLogic = mutableListOf<String>()
        val readonly = if (useReadOnlyOnProperties) "readonly " else ""
        // With promotion, fields exist only as constructor parameters; otherwise each field gets a
        // declared property plus an assignment in the constructor body.
        if (usePromotedProperties) {
            fields.forEach { field ->
                constructorParams.add("public $readonly${field.typeText} \$${field.formattedName}")
            }
        } else {
            fields.forEach { field ->
                val propertyType = if (settings.codeGeneration.generateClassPropertyTypes()) "${field.typeText} " else ""
                ClassCustomField(generatedFile.classCode, "public $readonly$propertyType\$${field.formattedName};")
                constructorParams.add("${field.typeText} \$${field.formattedName}")
                constructorLogic.add("\$this->${field.formattedName} = \$${field.formattedName};")
            }
        }
        MethodCode(
            generatedFile.classCode,
            settings,
            "__construct",
            body = constructorLogic,
            parametersString = "\n" + constructorParams.joinToString(",\n")
        )
    }

    /**
     * "date" and "file" are intermediate markers that guessTypeFromRuleset replaces with framework
     * class names; unknown rules give null.
     */
    private fun getType(rule: String): String? {
        return when (rule) {
            "string" -> "string"
            "numeric" -> "float"
            "int", "integer" -> "int"
            "bool", "boolean", "accepted" -> "bool"
            "date", "date_format" -> "date"
            "file", "image" -> "file"
            "array", "json", "list" -> "array"
            "email" -> "string"
            else -> null
        }
    }

    /**
     * Picks the request accessor used in the generated method; any other type, including null,
     * reads the value through input.
     */
    private fun String?.typeToRequestMethod(): String {
        return when (this) {
            "date", "Carbon" -> "date"
            "bool" -> "boolean"
            "int" -> "integer"
            "UploadedFile" -> "file"
            "file" -> "file"
            else -> "input"
        }
    }

    private fun guessTypeFromRuleset(
        rules: List<String>,
        usages: ClassUsagesSet,
        settings: LaravelIdeaSettings
    ): String? {
        // The first rule in order with a known mapping decides the type, so
        // ["required","integer","string"] gives int.
        val type = rules.asSequence().mapNotNull { getType(it) }.firstOrNull()
        // For file and date, usages.add records the framework class on the DTO's namespace, and
        // its result becomes the type text.
        return when (type) {
            "file" -> usages.add(settings.frameworkClasses.uploadedFileFqn)
            "date" -> usages.add(settings.frameworkClasses.defaultDateClassFqn)
            else -> type
        }
    }
}
