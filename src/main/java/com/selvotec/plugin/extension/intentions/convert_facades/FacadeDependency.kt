/*
 * Holds a class FQN together with its injection type. As a data class it compares and hashes by
 * both values.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.selvotec.plugin.common.classNames.Fqn

data class FacadeDependency(
    val fqn: Fqn,
    val type: DependencyInjectionType
)
