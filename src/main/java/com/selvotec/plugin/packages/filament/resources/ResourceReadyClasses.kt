/*
 * Holds a resource's form, table and optional infolist class names.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.common.classNames.Fqn

class ResourceReadyClasses(
    val form: Fqn,
    val table: Fqn,
    val infolist: Fqn?
)
