/*
 * Builds a Nova resource class for an Eloquent model by filling template parameters (the model
 * class name, the field lines, the title field and the search fields) and passing them to a
 * ClassFileTemplate. generateCode resolves the model metadata first; if there is none, it still
 * emits the class but passes no parameters. Both NovaResourceFieldsCodeGenerator and
 * NovaResourceRelationCodeGenerator append their lines to one shared list and register imports on
 * the template's shared usages. A column that is the local field of a non-multi relation not
 * marked outside is left out of the plain fields, so only the relation generator emits it.
 */
package com.selvotec.plugin.packages.nova

import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.checkAndWarnAboutFieldEmptiness
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.packages.nova.generators.NovaResourceFieldsCodeGenerator
import com.selvotec.plugin.packages.nova.generators.NovaResourceRelationCodeGenerator
import com.selvotec.plugin.request.Request
import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

class NovaResourceCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val getEloquentModelMeta: () -> EloquentModelMeta? = {
        generationClassName.getEloquentInfo(settings, "createNovaResource.eloquentClass")
    }
) : CodeGenerator {
    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // If the project has no NovaPackage service, nothing is generated at all, not even the
        // bare class.
        val novaPackage = settings.project.getService(NovaPackage::class.java) ?: return
        val eloquentModelMeta = getEloquentModelMeta()
        // Without model metadata the class is still created, but without any of the model-specific
        // parameters below.
        if (eloquentModelMeta == null) {
            fileTemplate.generateClassCode()
            return
        }

        // The name returned by addWithSuffix is the alias to write in code, as used for the model
        // at the next step; here only the import registration matters.
        fileTemplate.usages.addWithSuffix(Request.illuminateHttpRequestClassFqn, "Request")
        fileTemplate.usages.addExistingClass(generationClassName.className)

        val templateParameters = mutableMapOf<String, String>()
        templateParameters["ELOQUENT_CLASS_NAME"] = fileTemplate.usages.addWithSuffix(eloquentModelMeta.fqn, "Model")
        templateParameters["FIELDS"] = getFieldsCode(eloquentModelMeta, novaPackage).joinToString(separator = "\n")
        templateParameters["TITLE_FIELD"] = getTitleField(eloquentModelMeta)
        templateParameters["SEARCH_FIELDS"] = getSearchFields(eloquentModelMeta)

        fileTemplate.generateClassCode(templateParameters)

        if (eloquentModelMeta is EloquentInfo)
        {
            eloquentModelMeta.checkAndWarnAboutFieldEmptiness(settings)
        }
    }

    // This only asks the template whether the file can be created; it does not check for the Nova
    // service or the model metadata.
    fun canGenerate(): Boolean
    {
        return fileTemplate.canCreateFile()
    }

    private fun getFieldsCode(
        eloquentModelMeta: EloquentModelMeta,
        novaPackage: NovaPackage
    ): LinkedList<String> {
        val addSortables = generationClassName.getOptionValue("createNovaResource.addSortable")
        val addValidation = generationClassName.getOptionValue("createNovaResource.addValidationRules")
        // Unlike the boolean options, the translation mode must be present; if it is missing,
        // generation aborts with CodeGenerationFailed.
        val translation = generationClassName.options["createNovaResource.translation"] as String? ?: throw CodeGenerationFailed("No option")
        val addFieldNames = generationClassName.getOptionValue("createNovaResource.addFieldNames")
        
        val code = linkedListOf<String>()
        
        // Generate ID field
        val idFieldName = eloquentModelMeta.primaryKey
        // For a primary key "id" this gives ID::make(), and for "uuid" it gives ID::make('uuid').
        val idFieldArgument = (if (idFieldName != "id") "'$idFieldName'" else "")
        val idField = fileTemplate.usages.addWithSuffix("Laravel\\Nova\\Fields\\ID", "Field")
        if (addSortables)
            code.add("$idField::make($idFieldArgument)->sortable(),")
        else
            code.add("$idField::make($idFieldArgument),")
        // The blank entry separates the ID line from the rest; if nothing else is appended, the
        // final trim removes it.
        code.add("")

        val tokenFieldNames = setOf("token")
        val ignoredModelFields = tokenFieldNames + eloquentModelMeta.serviceFieldNames

        // A relation without method info is dropped from both the field filtering and the relation
        // output.
        val relationsData = eloquentModelMeta.orderedRelations().mapNotNull {
            val relationInfo = it.relationMethodInfo(eloquentModelMeta)
            if (relationInfo !== null) {
                it to relationInfo
            } else {
                null
            }
        }

        // Maps each local column to its relation info; for example, a single relation with local
        // field author_id keeps author_id out of the plain fields. If two relations share a local
        // field, toMap keeps the last one.
        val relatedFieldNames = relationsData.filter { 
            (relation, relationInfo) ->
            !relation.isMulti() && !relationInfo.outside 
        }.map {
            it.second.localField to it.second
        }.toMap()

        // Besides relation columns, this drops "token", the model's service field names and any
        // name containing "_token".
        val fields = eloquentModelMeta.orderedFields().filter {
            !relatedFieldNames.containsKey(it.name) &&
            !ignoredModelFields.contains(it.name) &&
            !it.name.contains("_token")
        }

        // Plain fields are emitted in model order, all before any relation.
        fields.forEach {
            val fieldsCodeGenerator = NovaResourceFieldsCodeGenerator(
                settings,
                novaPackage,
                it,
                code,
                fileTemplate.usages,
                addSortables,
                addValidation,
                addFieldNames,
                translation
            )
            fieldsCodeGenerator.generate()
        }

        relationsData.forEach {
            (relation, relationInfo) ->
            val relationCodeGenerator = NovaResourceRelationCodeGenerator(
                settings,
                novaPackage,
                relation,
                relationInfo,
                code,
                fileTemplate.usages,
                translation,
            )

            relationCodeGenerator.generate()
        }

        // This drops the last line produced, so the generated list does not end with that trailing
        // entry.
        if (!code.isEmpty())
            code.removeAt(code.size - 1)

        return code
    }

    // intersect keeps the order of the model's fields, so fields [id, name, title] yield "name",
    // not "title"; if none of the three names exists, the primary key is used.
    private fun getTitleField(eloquentModelMeta: EloquentModelMeta): String
    {
        val titlePriorityFields = listOf("title", "name", "caption")
        val fieldsMap = eloquentModelMeta.orderedFields().map { it.name }
        val priorityField = fieldsMap.intersect(titlePriorityFields).firstOrNull()

        return priorityField ?: eloquentModelMeta.primaryKey
    }

    // Produces a quoted list such as 'id', 'email' from the primary key plus non-nullable string
    // fields other than password; if nothing matches, the result is ''.
    private fun getSearchFields(eloquentModelMeta: EloquentModelMeta): String
    {
        val primaryKey = eloquentModelMeta.primaryKey
        return "'" + eloquentModelMeta.orderedFields()
            .filter { it.name == primaryKey || (it.type.isString && !it.type.isNullable && it.name != "password") }
            .joinToString("', '") { it.name } + "'"
    }
}
