/*
 * Holds migration classes, split into project-owned and vendor lists.
 */
package com.selvotec.plugin.eloquent.database

import com.jetbrains.php.lang.psi.elements.PhpClass

data class MigrationClasses(
    val projectMigrations: List<PhpClass>,
    val vendorMigrations: List<PhpClass>,
)
