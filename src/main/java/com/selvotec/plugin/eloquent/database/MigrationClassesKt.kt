/*
 * Collects every real subclass of the framework Migration class from the PHP index, sorts them by
 * file name and splits them into project and vendor migrations.
 */
@file:JvmName("MigrationClassesKt")

package com.selvotec.plugin.eloquent.database

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

fun PhpIndex.getMigrationClasses(settings: LaravelIdeaSettings): MigrationClasses {
    return getAllSubPhpClasses("\\Illuminate\\Database\\Migrations\\Migration")
        .filter { it.isReal() }
        .sortedBy { it.containingFile?.name ?: "" }
        .partition { settings.getInProjectPath(it.containingFile)?.let { path -> !path.startsWith(settings.vendorPathDir) && !path.startsWith("nova/") } ?: false }
        .toMigrationClasses()
}

private fun Pair<List<PhpClass>, List<PhpClass>>.toMigrationClasses(): MigrationClasses {
    return MigrationClasses(first, second)
}
