package com.selvotec.plugin.packages

import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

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
