/*
 * Index kinds for model editor entries, each mapped to its migration method name.
 */
package com.selvotec.plugin.generation.newModel.models

enum class ModelEditorIndexType {
    NONE,
    UNIQUE,
    INDEX;

    fun migrationMethodName(): String = when (this) {
        NONE -> ""
        UNIQUE -> "unique"
        INDEX -> "index"
    }
}
