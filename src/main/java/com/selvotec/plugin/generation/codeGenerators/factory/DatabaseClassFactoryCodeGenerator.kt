/*
 * Produces a database factory class whose faker expressions use "$this->faker". Before rendering,
 * it derives a PHP doc line and a model-field flag from the generation options and passes the
 * whole parameter map to the template. Relation columns become calls to the related model's
 * factory().
 */
package com.selvotec.plugin.generation.codeGenerators.factory

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

import java.util.LinkedList

class DatabaseClassFactoryCodeGenerator(
    generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    settings: LaravelIdeaSettings,
    getModelMeta: (() -> EloquentModelMeta?)? = null
) : BaseDatabaseFactoryCodeGenerator(generationClassName, generationSettings, settings, getModelMeta) {
    override fun beforeGeneration(templateParameters: MutableMap<String, String>) {
        // "extends" writes the fully qualified factory class and model with leading backslashes.
        // "mixin" imports the factory class and uses short names. Any other value, or no value,
        // leaves the doc empty.
        templateParameters["CLASS_PHP_DOC"] = when (generationClassName.options["createDatabaseClassFactory.phpDoc"]) {
            "extends" -> "/** @extends ${EloquentSpecificClasses.factoryFqn}<\\${templateParameters["ELOQUENT_CLASS"]}> */"
            "mixin" -> "/** @mixin ${fileTemplate.usages.add(EloquentSpecificClasses.factoryFqn)}<${templateParameters["ELOQUENT_CLASS_NAME"]}> */"
            else -> ""
        }

        // The flag is "1" or empty, and it defaults to on.
        templateParameters["MODEL_FIELD"] = if (generationClassName.getOptionValue("createDatabaseClassFactory.addModelField", true)) "1" else ""

        @Suppress("AssignedValueIsNeverRead")
        fileTemplate.setTemplateParameters(templateParameters)
    }

    override val faker = "\$this->faker"

    override fun addRelationCode(
        returnRelationsCode: LinkedList<String>,
        field: EloquentField,
        relationClass: Fqn,
        relationClassName: String,
        relationMethodInfo: EloquentRelationMethodInfo
    ) {
        // For a column user_id related to User, this gives the quoted "user_id", then "=>
        // User::factory(),".
        val relationCode = "${settings.codeGeneration.quote(field.name)} => ${relationClassName}::factory(),"
        returnRelationsCode.add(relationCode)
    }

}
