/*
 * Kinds of groups a model's related elements fall into, each carrying a string identifier in type.
 */
package com.selvotec.plugin.eloquent.relatedClasses

enum class EloquentModelRelatedType(val type: String) {
    Migrations("migrations"),
    Factory("factory"),
    Builder("builder"),
    Collection("collection"),
    JsonResource("jsonResource"),
    JsonResourceCollection("jsonResourceCollection"),
    Table("table"),
    Observer("observer"),
    Policy("policy"),
    FilamentResource("filamentResource"),
    NovaResource("novaResource")
}
