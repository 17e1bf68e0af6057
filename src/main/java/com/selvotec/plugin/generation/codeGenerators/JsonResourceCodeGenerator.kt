/*
 * Builds a PHP JSON resource class from a template. When the supplier returns Eloquent model
 * metadata, the class is filled from it; otherwise a plain class is written. generateCode gathers
 * the model's fields and, depending on the options, its relation fields and nested resources into
 * one FIELDS template value. getFilteredRelations picks an existing resource class for each
 * relation, and generateRelationsCode turns those picks into lines. Each class name goes through
 * the shared fileTemplate usages, which returns the name to print in the code.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.eloquent.checkAndWarnAboutFieldEmptiness
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.relatedClasses.EloquentJsonResource
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

/**
 * The default supplier reads the model from the createJsonResource.eloquentClass option, and a
 * caller can pass another lambda instead.
 */
class JsonResourceCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val getEloquentModelMeta: () -> EloquentModelMeta? = {
        generationClassName.getEloquentInfo(settings, "createJsonResource.eloquentClass")
    }
) : CodeGenerator {

    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // Without model metadata there is nothing to map, so the plain class template is written
        // and generation stops here.
        val eloquentMeta = getEloquentModelMeta() ?: run {
            fileTemplate.generateClassCode()
            return
        }
        val templateParameters = linkedMapOf<String, String>()

        with(eloquentMeta) {
            templateParameters["ELOQUENT_CLASS"] = fqn.presentableFqn
            // Registering the model FQN with the template's usages returns the name the template
            // prints for it.
            templateParameters["MIXIN_CLASS_NAME"] = fileTemplate.usages.add(fqn)
            templateParameters["FIELDS"] = getFieldsCode(generationClassName, eloquentMeta).joinToString("\n") + "//"
        }

        fileTemplate.setTemplateParameters(templateParameters)
        val code = fileTemplate.getTemplateCode(templateParameters)
        fileTemplate.createFileAndOpenInEditor(code)

        (eloquentMeta as? EloquentInfo)?.also {
            // The emptiness warning runs only when the metadata is an EloquentInfo; other
            // EloquentModelMeta implementations skip it.
            it.checkAndWarnAboutFieldEmptiness(settings)
        }
    }

    fun canGenerate() = fileTemplate.canCreateFile()

    private fun getFieldsCode(
        generationClassName: GenerationClassName,
        eloquentInfo: EloquentModelMeta,
    ): LinkedList<String> {

        // This is the namespace of the class being generated, without a leading slash, and it is
        // used to rank candidate resources by closeness.
        val namespace = generationClassName.className.getNamespaceFromFqn().getNormalizedNamespaceWithoutFirstSlash()

        val findRelationsAndReturnResource = generationClassName.getOptionValue("createJsonResource.findRelations")
        val hideRelationsResource = generationClassName.getOptionValue("createJsonResource.hideRelationFields")

        val code = linkedListOf<String>()
        val relations = mutableListOf<String>()

        if (findRelationsAndReturnResource) {
            getFilteredRelations(eloquentInfo, namespace).also { generateRelationsCode(it, relations) }
        }

        // For a model with soft deletes, the soft-delete field is left out of the output.
        val fieldsToHide = if (eloquentInfo.hasSoftDeletes())
            setOf(eloquentInfo.softDeletedFieldName)
        else
            emptySet()

        val relationFields = eloquentInfo.relationsFieldMap
        val additionalRelationFields = mutableListOf<String>()
        // A field whose name is also a relation field goes into a separate group, and the
        // remaining fields that are not hidden go straight into code. For example, with fields id,
        // user_id and deleted_at, where user_id is a relation field and soft deletes are on, id
        // lands in the main group and user_id in the extra group.
        eloquentInfo.orderedFieldsAndProperties().forEach {
            if (relationFields.containsKey(it.name)) {
                additionalRelationFields.add("'${it.name}' => \$this->${it.name},")
            } else if (fieldsToHide.contains(it.name).not()) {
                code.add("'${it.name}' => \$this->${it.name},")
            }
        }

        // Blank lines separate three groups: plain fields, then relation fields (unless the hide
        // option is set), then nested resources.
        if (hideRelationsResource.not() && additionalRelationFields.isNotEmpty()) {
            code.add("")
            code.addAll(additionalRelationFields)
        }

        if (relations.isNotEmpty()) {
            code.add("")
            code.addAll(relations)
        }

        return code
    }

    private fun generateRelationsCode(
        relations: List<Pair<EloquentRelation, String>>,
        code: MutableList<String>
    ) {

        relations.forEach {
            val resourceClassName = fileTemplate.usages.add(it.second)
            // A multi relation wraps the loaded collection with the resource's static collection
            // method, while a single relation constructs one resource. whenLoaded omits relations
            // that were not eager-loaded.
            if (it.first.isMulti()) {
                code.add("'${it.first.name}' => $resourceClassName::collection(\$this->whenLoaded('${it.first.name}')),")
            } else {
                code.add("'${it.first.name}' => new $resourceClassName(\$this->whenLoaded('${it.first.name}')),")
            }
        }
    }

    private fun getFilteredRelations(modelMeta: EloquentModelMeta, futureNamespace: String): List<Pair<EloquentRelation, String>> {

        val resources = EloquentJsonResource.getAllResources(settings.phpIndex)
        val currentModelFqn = modelMeta.fqn
        val currentResourceFqn = generationClassName.getFullClassFqn(settings, generationSettings)
        // A relation is dropped when it has no model class FQN, or when no resource is found and
        // it does not point back to this model.
        return modelMeta.orderedRelations().mapNotNull { relation ->
            relation.modelClassFqn()?.let { relationClassFqn ->
                val isMulti = relation.isMulti()
                // Single relations never get a collection resource, while multi relations may take
                // either kind.
                val resources = resources
                    .filter { it.modelFqn == relationClassFqn && (isMulti || it.isCollection.not()) }
                    // Prefer a matching collection kind and the namespace closest to the new resource
                    .maxByOrNull {
                        val namespace =  it.phpClass.getFqnObject().namespace.presentableFqn
                        (if (isMulti == it.isCollection) 5 else 0) + if (namespace == futureNamespace) {
                            1000
                        } else {
                            namespace.commonPrefixWith(futureNamespace).length
                        }
                    }

                if (resources != null) {
                    relation to resources.phpClass.fqn
                } else if (relationClassFqn == currentModelFqn) {
                    relation to currentResourceFqn.value
                } else {
                    null
                }
            }
        }
    }
}
