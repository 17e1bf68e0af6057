/*
 * Models one row of the placement popup: either a new constructor or method placement, or reuse of
 * an existing property or parameter. Each variant derives its own icon and label, so the list step
 * only reads these two values.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import icons.LaravelIcons
import javax.swing.Icon

sealed interface DependencyPlacementChoice {
    val icon: Icon
    val text: String

    data class NewDependencyPlacement(val placement: DependencyPlacement) : DependencyPlacementChoice {
        override val icon: Icon
            get() = when (placement) {
                DependencyPlacement.CONSTRUCTOR -> LaravelIcons.phpClass
                DependencyPlacement.METHOD -> LaravelIcons.phpMethod
            }

        override val text: String
            get() = when (placement) {
                DependencyPlacement.CONSTRUCTOR -> "Add to Constructor"
                DependencyPlacement.METHOD -> "Add to Method"
            }
    }

    data class ExistingDependencyPlacement(val candidate: ExistingDependencyCandidate) : DependencyPlacementChoice {
        override val icon: Icon
            get() = if (candidate.isProperty) LaravelIcons.phpField else LaravelIcons.phpVariable

        /**
         * For a candidate named cache, a property gives "Use Existing Property $this->cache" and a
         * parameter gives "Use Existing Parameter $cache". The backslash keeps the dollar sign
         * literal instead of starting a Kotlin template.
         */
        override val text: String
            get() = if (candidate.isProperty) "Use Existing Property \$this->${candidate.name}" else "Use Existing Parameter \$${candidate.name}"
    }
}
