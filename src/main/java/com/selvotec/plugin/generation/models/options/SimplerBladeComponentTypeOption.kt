/*
 * Defines a Blade component type option restricted to two choices: "Blade only" and "Class and
 * blade".
 */
package com.selvotec.plugin.generation.models.options

class SimplerBladeComponentTypeOption : BaseBladeComponentTypeOption(
    listOf(
        "Blade only",
        "Class and blade"
    )
)
