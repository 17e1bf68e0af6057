/*
 * Supplies Eloquent model relations from a file-level table of relation field names.
 * getModelRelations takes the model's real PHP class, asks each RelationField in the table to
 * process it, and concatenates the results in table order.
 */
package com.selvotec.plugin.packages

import com.intellij.openapi.components.Service
import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.helperCodeGeneration.eloquent.EloquentHelperCodeContext
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentModelRelation
import com.selvotec.plugin.helperCodeGeneration.eloquent.relations.EloquentRelationsSource
import com.selvotec.plugin.packages.models.PackageDescription
import java.util.LinkedList

@Service(Service.Level.PROJECT)
class OctoberRainPackage : BasePackageSupport(), EloquentRelationsSource {
    override val name = "october/rain"

    override val description = PackageDescription(
        url = "https://github.com/octobercms/library",
        text = "The core library of October CMS.",
        supportString = "<b>Laravel Idea</b> provides completions for Eloquent relations, described by this library.",
    )

    /**
     * Models without a real class yield an empty list instead of any relations.
     */
    override fun getModelRelations(info: EloquentInfo, context: EloquentHelperCodeContext): List<EloquentModelRelation> {
        val phpClass = info.realModelClass ?: return emptyList()
        return relationFieldNames.flatMap { it.processClass(phpClass) }
    }
}

/**
 * Shared by every instance; the boolean is true for each name containing Many and false for the
 * rest, e.g. hasManyThrough true, hasOneThrough false.
 */
private val relationFieldNames: LinkedList<RelationField> = linkedListOf(
    RelationField("hasOne", false),
    RelationField("hasMany", true),
    RelationField("belongsTo", false),
    RelationField("belongsToMany", true),
    RelationField("morphTo", false),
    RelationField("morphOne", false),
    RelationField("morphMany", true),
    RelationField("morphToMany", true),
    RelationField("attachOne", false),
    RelationField("attachMany", true),
    RelationField("hasOneThrough", false),
    RelationField("hasManyThrough", true),
)
