/*
 * Supplies the closure-style factory variant of the shared base generator. It names the faker
 * variable `$faker` and imports Faker\Generator, feeding the resolved name to FAKER_CLASS_NAME. It
 * does not accept an empty model class name. Relation fields are rendered as closures that create
 * the related model.
 */
package com.selvotec.plugin.generation.codeGenerators.factory

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

import java.util.LinkedList

class DatabaseFactoryCodeGenerator(
    generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    settings: LaravelIdeaSettings,
    getModelMeta: (() -> EloquentModelMeta?)? = null
) :
    BaseDatabaseFactoryCodeGenerator(generationClassName, generationSettings, settings, getModelMeta) {
    override val faker = "\$faker"

    override fun beforeGeneration(templateParameters: MutableMap<String, String>) {
        // The returned name is what the template must use, so it is passed on rather than assuming
        // the alias Faker.
        val fakerClassName = fileTemplate.usages.addWithPreferredAlias("Faker\\Generator", "Faker")
        templateParameters["FAKER_CLASS_NAME"] = fakerClassName
        // Runs after the import is added, so the Faker usage is included when usages are
        // processed.
        fileTemplate.processUsages(templateParameters)
    }

    /**
     * Returning false tells the base generator that an empty model class name is not accepted
     * here.
     */
    override fun emptyModelFqnAllowed() = false

    override fun addRelationCode(
        returnRelationsCode: LinkedList<String>,
        field: EloquentField,
        fqn: Fqn,
        relationClassName: String,
        relationMethodInfo: EloquentRelationMethodInfo
    ) {
        // Example: field user_id, relation class User, foreign field id gives "'user_id' =>
        // function () {", "return factory(User::class)->create()->id;", "},". The key is quoted
        // according to the code generation settings.
        returnRelationsCode.add("${settings.codeGeneration.quote(field.name)} => function () {")
        val foreignFieldName = relationMethodInfo.getForeignField(settings.project, fqn.value)
        returnRelationsCode.add("return factory($relationClassName::class)->create()->${foreignFieldName};")
        returnRelationsCode.add("},")
    }
}
