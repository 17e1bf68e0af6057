/*
 * Supplies Eloquent model relations that are declared through Lift relation attributes on a model
 * class. getModelRelations walks the attributes of the model's real class and keeps those whose
 * FQN lies under FQN_PREFIX. It looks up the remaining short name in relationAttributeNames to
 * learn whether the relation is to-many and which argument holds its name. It then emits an
 * EloquentModelRelation typed with the Illuminate relation class of the same short name. Any
 * attribute whose FQN, type or model argument cannot be read is skipped without failing the whole
 * list.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.helperCodeGeneration.eloquent.EloquentHelperCodeContext
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentRelationsSource
import com.selvotec.plugin.packages.models.PackageDescription
import com.lorlalin.plugin_pack.strings.decapitalize

/**
 * The prefix begins with a backslash, so it only matches attribute FQNs that are stored in fully
 * qualified form.
 */
private const val FQN_PREFIX = "\\WendellAdriel\\Lift\\Attributes\\Relations\\"

@Service(Service.Level.PROJECT)
class LaravelLiftPackage(project: Project) : BasePackageSupport(), EloquentRelationsSource {

    override val name: String
        get() = "wendelladriel/laravel-lift"

    override val description: PackageDescription
        get() = PackageDescription(
            url = "https://lift-docs.example/laravel-lift/",
            text = "Lift is a package that lets you create public properties in Eloquent Models " +
                    "that match your table schema.",
            supportString = "<b>Laravel Idea</b> provides some completions specific to this package.",
        )

    override fun getModelRelations(info: EloquentInfo, context: EloquentHelperCodeContext): List<EloquentModelRelation> {
        // A model with no resolvable real class yields an empty list.
        val phpClass = info.realModelClass ?: return emptyList()

        return buildList {
            for (attribute in phpClass.attributes) {
                val fqn = attribute.fqn ?: continue
                if (!fqn.startsWith(FQN_PREFIX)) continue

                // For example, "\WendellAdriel\Lift\Attributes\Relations\HasMany" becomes
                // "HasMany". That string serves both as the map key and as the suffix of the
                // Illuminate relation FQN below. Short names missing from the map are skipped.
                val relationType = fqn.removePrefix(FQN_PREFIX)
                val relationAttribute = relationAttributeNames[relationType] ?: continue

                // The first argument must resolve to a static string naming the related model.
                // Forward slashes are turned into backslashes before normalizing, so
                // "App/Models/Post" becomes "App\Models\Post" first.
                val relationModelString = attribute.getParameter(0)
                    ?.getStaticStringValue() ?: continue
                val relationModelClassFqn = Fqn(relationModelString.replace('/', '\\').getNormalizedNamespace())

                // The name comes from the argument at the entry's nameParameterIndex. If that
                // argument is absent or not static, the related class's short name is
                // decapitalized instead, so Post gives "post".
                val relationName = attribute.getParameter(relationAttribute.nameParameterIndex)
                    ?.getStaticStringValue()
                    ?: relationModelClassFqn.className.decapitalize()

                this += EloquentModelRelation(
                    relationName,
                    relationModelClassFqn,
                    relationAttribute.isMany,
                    Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\$relationType"),
                    null,
                )
            }
        }
    }
}

/**
 * Keys are the attribute short names that getModelRelations accepts. The Morph and Through
 * variants pass an extra index argument, 2 for most of them and -1 for MorphTo, while the plain
 * relations rely on the constructor's default.
 */
private val relationAttributeNames = mapOf(
    "HasOne" to RelationAttributeInfo(false),
    "HasMany" to RelationAttributeInfo(true),
    "BelongsTo" to RelationAttributeInfo(false),
    "BelongsToMany" to RelationAttributeInfo(true),
    "MorphTo" to RelationAttributeInfo(false, -1),
    "MorphOne" to RelationAttributeInfo(false, 2),
    "MorphMany" to RelationAttributeInfo(true, 2),
    "MorphedByMany" to RelationAttributeInfo(true, 2),
    "MorphToMany" to RelationAttributeInfo(true, 2),
    "HasOneThrough" to RelationAttributeInfo(false, 2),
    "HasManyThrough" to RelationAttributeInfo(true, 2),
)
